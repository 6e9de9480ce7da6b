package PellaLio;

/** Two conditions joined by AND or OR. */
public class LogicalCondition extends BinaryCondition {

    public LogicalCondition(SqlExpression left, String operator, SqlExpression right) {
        super(left, operator, right);
    }
}
