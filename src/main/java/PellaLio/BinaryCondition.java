package PellaLio;

/** Two expressions joined by an operator. */
public abstract class BinaryCondition extends Condition {

    private final SqlExpression left;
    private final String operator;
    private final SqlExpression right;

    protected BinaryCondition(SqlExpression left, String operator, SqlExpression right) {
        this.left = left;
        this.operator = operator;
        this.right = right;
    }

    public SqlExpression getLeft() {
        return left;
    }

    public String getOperator() {
        return operator;
    }

    public SqlExpression getRight() {
        return right;
    }
}
