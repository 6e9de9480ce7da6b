package PellaLio;

/**
 * [CONSTRAINT name] PRIMARY KEY (columns) | UNIQUE (columns)
 * | FOREIGN KEY (columns) REFERENCES table (columns).
 */
public class TableConstraint {

    private final String name;
    private final ConstraintKind kind;
    private final NodeList<ColumnReference> columns;
    private final TableRef referencedTable;
    private final NodeList<ColumnReference> referencedColumns;

    public TableConstraint(String name, ConstraintKind kind, NodeList<ColumnReference> columns,
            TableRef referencedTable, NodeList<ColumnReference> referencedColumns) {
        this.name = name;
        this.kind = kind;
        this.columns = columns;
        this.referencedTable = referencedTable;
        this.referencedColumns = referencedColumns;
    }

    public String getName() {
        return name;
    }

    public ConstraintKind getKind() {
        return kind;
    }

    public NodeList<ColumnReference> getColumns() {
        return columns;
    }

    public TableRef getReferencedTable() {
        return referencedTable;
    }

    public NodeList<ColumnReference> getReferencedColumns() {
        return referencedColumns;
    }
}
