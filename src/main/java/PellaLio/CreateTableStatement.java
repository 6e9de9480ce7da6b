package PellaLio;

/**
 * CREATE TABLE table (columns, constraints) [PRIMARY KEY (columns)].
 */
public class CreateTableStatement extends SqlStatement {

    private TableRef table;
    private final NodeList<ColumnDataType> columns;
    private final NodeList<TableConstraint> constraints;
    private final NodeList<ColumnReference> primaryKey;

    public CreateTableStatement(TableRef table, NodeList<ColumnDataType> columns,
            NodeList<TableConstraint> constraints, NodeList<ColumnReference> primaryKey) {
        this.table = table;
        this.columns = columns;
        this.constraints = constraints;
        this.primaryKey = primaryKey;
    }

    public TableRef getTable() {
        return table;
    }

    public void setTable(TableRef table) {
        this.table = table;
    }

    public NodeList<ColumnDataType> getColumns() {
        return columns;
    }

    public NodeList<TableConstraint> getConstraints() {
        return constraints;
    }

    /** The key written after the column list, or null. */
    public NodeList<ColumnReference> getPrimaryKey() {
        return primaryKey;
    }
}
