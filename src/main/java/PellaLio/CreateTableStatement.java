package PellaLio;

/**
 * CREATE TABLE table (columns, constraints).
 */
public class CreateTableStatement extends SqlStatement {

    private TableRef table;
    private final NodeList<ColumnDataType> columns;
    private final NodeList<TableConstraint> constraints;

    public CreateTableStatement(TableRef table, NodeList<ColumnDataType> columns,
            NodeList<TableConstraint> constraints) {
        this.table = table;
        this.columns = columns;
        this.constraints = constraints;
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
}
