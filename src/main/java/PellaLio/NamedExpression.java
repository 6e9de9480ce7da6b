package PellaLio;

/**
 * An expression known by a name: a column reference or a function call, with an optional alias.
 */
public abstract class NamedExpression extends SqlExpression {

    private final String name;
    private String alias;
    private final TableRef table;
    private final ColumnInfo metadata;

    protected NamedExpression(TableRef table, String name, String alias) {
        this(table, name, alias, null);
    }

    protected NamedExpression(TableRef table, String name, String alias, ColumnInfo metadata) {
        this.table = table;
        this.name = name;
        this.alias = alias;
        this.metadata = metadata;
    }

    public String getName() {
        return name;
    }

    public boolean hasAlias() {
        return !StringUtils.isEmpty(alias);
    }

    /** The alias, or the name when there is no alias. */
    public String getAlias() {
        return hasAlias() ? alias : name;
    }

    /** Sets the select-list alias (the parser's "expr AS alias"). */
    void setAlias(String alias) {
        this.alias = alias;
    }

    /** The table that qualifies the name, or null. */
    public TableRef getTable() {
        return table;
    }

    public String getSchema() {
        return table == null ? null : table.getSchema();
    }

    /** What the metadata says of the column, or null. */
    public ColumnInfo getMetadata() {
        return metadata;
    }
}
