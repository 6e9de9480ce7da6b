package PellaLio;

/** A comparison: left op right with =, <>, !=, <, >, <=, >=, LIKE or NOT LIKE. */
public class Comparison extends BinaryCondition {

    public Comparison(SqlExpression left, String operator, SqlExpression right) {
        super(left, operator, right);
    }
}
