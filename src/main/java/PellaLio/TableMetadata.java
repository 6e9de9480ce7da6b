package PellaLio;

/**
 * The columns of a table, found by name without case.
 */
public class TableMetadata {

    private final ColumnInfo[] columns;

    public TableMetadata(ColumnInfo... columns) {
        this.columns = columns;
    }

    /** The column of that name, or null. */
    public ColumnInfo getColumn(String name) {
        for (ColumnInfo c : columns) {
            if (IdentifierUtils.namesEqual(c.getName(), name)) {
                return c;
            }
        }
        return null;
    }
}
