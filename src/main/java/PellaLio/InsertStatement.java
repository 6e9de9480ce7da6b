package PellaLio;

/**
 * INSERT INTO table [(columns)] VALUES (row), ... | query. The columns are qualified by the table.
 */
public class InsertStatement extends SqlStatement {

    private final TableRef table;
    private final NodeList<ColumnReference> columns;
    private final NodeList<NodeList<SqlExpression>> rows;
    private final Query query;

    public InsertStatement(TableRef table, NodeList<ColumnReference> columns,
            NodeList<NodeList<SqlExpression>> rows, Query query) {
        this.table = table;
        this.columns = columns == null ? new NodeList<ColumnReference>() : columns;
        this.rows = rows == null ? new NodeList<NodeList<SqlExpression>>() : rows;
        this.query = query;
    }

    public TableRef getTable() {
        return table;
    }

    public NodeList<ColumnReference> getColumns() {
        return columns;
    }

    /** The rows of VALUES; empty for INSERT ... SELECT. */
    public NodeList<NodeList<SqlExpression>> getRows() {
        return rows;
    }

    public Query getQuery() {
        return query;
    }
}
