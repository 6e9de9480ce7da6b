package PellaLio;

/**
 * INSERT INTO table [(columns)] VALUES (row), ... | query. The columns are qualified by the table.
 */
public class InsertStatement extends SqlStatement {

    private TableRef table;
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

    public void setTable(TableRef table) {
        this.table = table;
    }

    public NodeList<ColumnReference> getColumns() {
        return columns;
    }

    /** The rows of VALUES; empty for INSERT ... SELECT. */
    public NodeList<NodeList<SqlExpression>> getRows() {
        return rows;
    }

    /** The columns paired with the values of the first row; none for INSERT ... SELECT. */
    public NodeList<ColumnAssignment> getAssignments() {
        NodeList<ColumnAssignment> list = new NodeList<ColumnAssignment>();
        for (int i = 0; !rows.isEmpty() && i < columns.size() && i < rows.get(0).size(); i++) {
            list.add(new ColumnAssignment(columns.get(i), rows.get(0).get(i)));
        }
        return list;
    }

    public Query getQuery() {
        return query;
    }
}
