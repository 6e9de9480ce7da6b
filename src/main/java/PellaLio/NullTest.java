package PellaLio;

/**
 * expr IS [NOT] NULL.
 */
public class NullTest extends Condition {

    private final SqlExpression operand;
    private final boolean negated;

    public NullTest(SqlExpression operand, boolean negated) {
        this.operand = operand;
        this.negated = negated;
    }

    public SqlExpression getOperand() {
        return operand;
    }

    public boolean isNegated() {
        return negated;
    }
}
