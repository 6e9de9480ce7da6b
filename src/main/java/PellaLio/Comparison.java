package PellaLio;

/**
 * A comparison: left op right with =, <>, !=, <, >, <=, >=, LIKE or NOT LIKE.
 */
public class Comparison extends Condition {

    private final SqlExpression left;
    private final String operator;
    private final SqlExpression right;

    public Comparison(SqlExpression left, String operator, SqlExpression right) {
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
