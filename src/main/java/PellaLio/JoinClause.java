package PellaLio;

/**
 * A join of the table it hangs off with its right side, ON a condition or USING columns, and
 * flags of its form (none from the parser).
 */
public class JoinClause implements TableLink {

    private final JoinType type;
    private final TableRef right;
    private final SqlExpression condition;
    private final NodeList<ColumnReference> usingColumns;
    private final int joinFlags;

    public JoinClause(JoinType type, TableRef right, SqlExpression condition,
            NodeList<ColumnReference> usingColumns, int joinFlags) {
        this.type = type;
        this.right = right;
        this.condition = condition;
        this.usingColumns = usingColumns;
        this.joinFlags = joinFlags;
    }

    public JoinType getType() {
        return type;
    }

    public TableRef getRight() {
        return right;
    }

    public SqlExpression getCondition() {
        return condition;
    }

    public NodeList<ColumnReference> getUsingColumns() {
        return usingColumns;
    }

    public int getJoinFlags() {
        return joinFlags;
    }

    /** The right side as the next table set of the statement visitors. */
    @Override
    public TableSet getTableSet() {
        return new TableSet(right, null);
    }
}
