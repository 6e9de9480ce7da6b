package PellaLio;

/**
 * A statement of the SQL tree, as SqlParser builds it and SqlPrinter prints it.
 */
public abstract class SqlStatement extends StatementNode implements Cloneable {

    /** A copy whose own lists can be changed without touching this statement. */
    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The statement this one holds, or null. */
    public SqlStatement getNested() {
        return null;
    }
}
