package PellaLio;

/**
 * A node that yields rows: a query, or a table-valued node of one.
 */
public abstract class QueryNode extends SqlStatement {

    /** The table the node reads; none by default. */
    public TableRef getFrom() {
        return null;
    }

    public void setFrom(TableRef from) {
    }

    public void accept(StatementVisitor visitor) throws DriverException {
        visitor.visitNode(this);
    }
}
