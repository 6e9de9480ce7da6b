package PellaLio;

/**
 * A column, optionally qualified by its table ([catalog.][schema.]table.column); "*" is the wildcard.
 */
public class ColumnReference extends NamedExpression {

    public ColumnReference(TableRef table, String name) {
        this(table, name, null);
    }

    public ColumnReference(TableRef table, String name, String alias) {
        super(table, name, alias);
    }

    public boolean isWildcard() {
        return "*".equals(getName());
    }
}
