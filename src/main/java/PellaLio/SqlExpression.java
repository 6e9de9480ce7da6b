package PellaLio;

/**
 * An expression node of the SQL tree (ExpressionNode in the rewriters).
 */
public abstract class SqlExpression implements Cloneable {

    /** The value of a value node; other nodes have none. */
    public DataValue getValue() {
        return null;
    }

    public boolean hasValue() {
        return false;
    }

    @Override
    public Object clone() {
        try {
            SqlExpression e = (SqlExpression) super.clone();
            e.copyFrom(this);
            return e;
        } catch (CloneNotSupportedException ex) {
            throw new IllegalStateException(ex);
        }
    }

    /** Copies what a clone must not share with the source; nothing by default. */
    protected void copyFrom(SqlExpression e) {
    }
}
