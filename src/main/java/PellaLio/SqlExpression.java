package PellaLio;

/** An expression node of the SQL tree (ExpressionNode in the rewriters). */
public abstract class SqlExpression {

    public DataValue getValue() {
        return null;
    }

    public boolean hasValue() {
        return false;
    }

    /** What a copy (SqlValue's clone) must not share with the source. */
    protected void copyFrom(SqlExpression e) {
    }
}
