package PellaLio;

/**
 * expr [NOT] IN (value, ...).
 */
public class InCondition extends Condition {

    private final SqlExpression operand;
    private NodeList<SqlExpression> values;
    private final boolean negated;

    public InCondition(SqlExpression operand, NodeList<SqlExpression> values, boolean negated) {
        this.operand = operand;
        this.values = values;
        this.negated = negated;
    }

    public SqlExpression getOperand() {
        return operand;
    }

    public NodeList<SqlExpression> getValues() {
        return values;
    }

    public boolean isNegated() {
        return negated;
    }

    @Override
    protected void copyFrom(SqlExpression e) {
        values = new NodeList<SqlExpression>(((InCondition) e).values);
    }
}
