package PellaLio;

/** An expression node of the SQL tree (ExpressionNode in the rewriters). */
public abstract class SqlExpression implements Cloneable {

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

    protected void copyFrom(SqlExpression e) {
    }
}
