package PellaLio;

/**
 * NOT condition.
 */
public class NotCondition extends Condition {

    private final SqlExpression operand;

    public NotCondition(SqlExpression operand) {
        this.operand = operand;
    }

    public SqlExpression getOperand() {
        return operand;
    }
}
