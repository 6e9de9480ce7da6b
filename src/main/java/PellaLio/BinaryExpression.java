package PellaLio;

/**
 * An arithmetic or concatenation expression: left op right (+, -, *, /, %, ||).
 */
public class BinaryExpression extends SqlExpression {

    private final SqlExpression left;
    private final String operator;
    private final SqlExpression right;

    public BinaryExpression(SqlExpression left, String operator, SqlExpression right) {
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
