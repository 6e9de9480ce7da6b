package PellaLio;

import java.util.List;

/**
 * Replaces table-qualified column references with the values assigned to those columns in the
 * INSERT, and records which assignments were used.
 */
class ColumnValueSubstituter extends SqlRewriter {

    public ColumnValueSubstituter(InsertStatement insert) {
        this.columns = insert.getAssignments();
        // One flag per assignment, 1 once its value has been substituted.
        this.matched = new int[columns.size()];
    }

    @Override
    protected SqlExpression substitute(SqlExpression node) throws Exception {
        if (node instanceof NamedExpression) {
            NamedExpression c = (NamedExpression) node;
            // Unqualified references are never substituted and fall through to the default
            // rewrite.
            if (c.getTable() == null) {
                // for now, we'll assume we should do nothing if
                // the columns come in unqualified for the insert.
            } else {
                for (int i = 0; i < columns.size(); i++) {
                    ColumnAssignment subst = columns.get(i);
                    SqlExpression target = subst.getTarget().getExpression();
                    if (target instanceof NamedExpression) {
                        NamedExpression col = (NamedExpression) target;
                        if (col.getTable() != null) {
                            String substTable = col.getTable().getAlias();
                            String substColumn = col.getAlias();
                            // Both table alias and column name must match; the first matching
                            // assignment wins.
                            if (IdentifierUtils.namesEqual(substTable, c.getTable().getAlias())
                                    && IdentifierUtils.namesEqual(substColumn, c.getAlias())) {
                                ResolvedValue paramValue = subst
                                        .resolveValue((String) null);
                                SqlValue ap = new SqlValue(
                                        new DataValue(
                                                paramValue.getType(),
                                                paramValue.getValue(), null));
                                matched[i] = 1;
                                return ap;
                            }
                        }
                    }
                }
            }
        }
        return super.substitute(node);
    }

    /**
     * True when every assignment was substituted at least once; with no assignments this is true.
     */
    public boolean allMatched() {
        for (int i = 0; i < matched.length; i++) {
            if (matched[i] == 0)
                return false;
        }
        return true;
    }

    private List<ColumnAssignment> columns;

    private int[] matched;

}
