package PellaLio;

/**
 * A column, optionally qualified by its table ([catalog.][schema.]table.column); "*" is the wildcard.
 */
public class ColumnReference extends NamedExpression {

    public ColumnReference(TableRef table, String name) {
        this(table, name, (String) null);
    }

    public ColumnReference(TableRef table, String name, String alias) {
        super(table, name, alias);
    }

    public ColumnReference(TableRef table, String name, ColumnInfo metadata) {
        this(table, name, null, metadata);
    }

    public ColumnReference(TableRef table, String name, String alias, ColumnInfo metadata) {
        super(table, name, alias, metadata);
    }

    /** As the rewriters rebuild a reference; nothing in this tree reads the final flag. */
    public ColumnReference(TableRef table, String name, String alias, ColumnInfo metadata, boolean isFinal) {
        this(table, name, alias, metadata);
    }

    public boolean isWildcard() {
        return "*".equals(getName());
    }
}
