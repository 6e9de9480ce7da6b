package PellaLio;

/**
 * ADD [CONSTRAINT name] FOREIGN KEY (columns) REFERENCES table (referenced columns).
 */
public class AddReferenceAction extends AlterTableAction {

    private final String name;
    private final TableRef table;
    private final NodeList referencedColumns;

    public AddReferenceAction(NodeList columns, TableRef table, NodeList referencedColumns) {
        this(null, columns, table, referencedColumns);
    }

    public AddReferenceAction(String name, NodeList columns, TableRef table, NodeList referencedColumns) {
        super(AlterActionType.ADD_FOREIGN_KEY, columns);
        this.name = name;
        this.table = table;
        this.referencedColumns = referencedColumns;
    }

    /** The constraint name, or null. */
    public String getName() {
        return name;
    }

    /** The referenced table. */
    public TableRef getTable() {
        return table;
    }

    public NodeList getReferencedColumns() {
        return referencedColumns;
    }
}
