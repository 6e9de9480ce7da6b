package PellaLio;

/**
 * A node that yields rows: a query, or a table-valued node of one.
 */
public abstract class QueryNode extends SqlStatement {
}
