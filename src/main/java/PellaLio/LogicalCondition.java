package PellaLio;

/**
 * Two conditions joined by AND or OR.
 */
public class LogicalCondition extends Condition {

    private final SqlExpression left;
    private final String operator;
    private final SqlExpression right;

    public LogicalCondition(SqlExpression left, String operator, SqlExpression right) {
        this.left = left;
        this.operator = operator;
        this.right = right;
    }

    public SqlExpression getLeft() {
        return left;
    }

    /** "AND" or "OR". */
    public String getOperator() {
        return operator;
    }

    public SqlExpression getRight() {
        return right;
    }
}
