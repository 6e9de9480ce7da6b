/*
 * Replaces table-qualified column references in an expression tree with literal values taken from
 * an insert statement's column assignments, and records which assignments were used. The
 * constructor takes the assignment list and sizes a flag array to match it. The SqlRewriter walk
 * then calls substitute for each node. allMatched only means something after that walk has visited
 * the expression.
 */
package PellaLio;

import java.util.List;

class ColumnValueSubstituter extends SqlRewriter {

    public ColumnValueSubstituter(InsertStatement insert) {
        this.assignments = insert.getAssignments();
        // One flag per assignment, at the same index as in the list; a flag stays 0 until a
        // reference matching that assignment's target is replaced.
        this.matched = new int[assignments.size()];
    }

    @Override
    protected SqlExpression substitute(SqlExpression node) throws Exception {
        if (node instanceof NamedExpression) {
            NamedExpression reference = (NamedExpression) node;
            if (reference.getTable() == null) {
                // for now, we'll assume we should do nothing if
                // the columns come in unqualified for the insert.
            } else {
                // Assignments are tried in list order and the first whose qualified target matches
                // both the table alias and the column alias wins; a later duplicate target is
                // never reached for this node.
                for (int i = 0; i < assignments.size(); i++) {
                    ColumnAssignment assignment = assignments.get(i);
                    SqlExpression target = assignment.getTarget().getExpression();
                    if (target instanceof NamedExpression) {
                        NamedExpression targetColumn = (NamedExpression) target;
                        // An unqualified target has no table alias to compare with the qualified
                        // reference, so it is passed over.
                        if (targetColumn.getTable() != null) {
                            String substTable = targetColumn.getTable().getAlias();
                            String substColumn = targetColumn.getAlias();
                            if (IdentifierUtils.namesEqual(substTable, reference.getTable().getAlias())
                                    && IdentifierUtils.namesEqual(substColumn, reference.getAlias())) {
                                ResolvedValue paramValue = assignment
                                        .resolveValue(null);
                                // The resolved type and value become a new literal node, which is
                                // returned in place of the column reference.
                                SqlValue literal = new SqlValue(
                                        new DataValue(
                                                paramValue.getType(),
                                                paramValue.getValue(), null));
                                matched[i] = 1;
                                return literal;
                            }
                        }
                    }
                }
            }
        }
        // Nodes not replaced here, including unqualified references and unmatched columns, go to
        // the base rewriter.
        return super.substitute(node);
    }

    public boolean allMatched() {
        // With no assignments the array is empty and the loop falls through to true.
        for (int i = 0; i < matched.length; i++) {
            if (matched[i] == 0)
                return false;
        }
        return true;
    }

    private List<ColumnAssignment> assignments;

    private int[] matched;

}
