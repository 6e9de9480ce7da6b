package PellaLio;

/** CREATE TABLE table (columns, constraints). */
public class CreateTableStatement extends TableStatement {

    private final NodeList<ColumnDataType> columns;
    private final NodeList<TableConstraint> constraints;

    public CreateTableStatement(TableRef table, NodeList<ColumnDataType> columns,
            NodeList<TableConstraint> constraints) {
        super(table);
        this.columns = columns;
        this.constraints = constraints;
    }

    public NodeList<ColumnDataType> getColumns() {
        return columns;
    }

    public NodeList<TableConstraint> getConstraints() {
        return constraints;
    }
}
