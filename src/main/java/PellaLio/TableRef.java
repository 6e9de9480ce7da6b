package PellaLio;

/**
 * A FROM item (TableReference in the dialects): a [catalog.][schema.]table or a derived table
 * "(query) alias", lateral or not, with its alias and the first join that hangs off it; the next
 * join hangs off that join's right side.
 */
public class TableRef {

    private final String catalog;
    private final String schema;
    private final String name;
    private final String alias;
    private JoinClause firstJoin;
    private final Query query;
    private boolean lateral;

    public TableRef(String schema, String name) {
        this(null, schema, name, null, null);
    }

    public TableRef(String catalog, String schema, String name, String alias, JoinClause firstJoin) {
        this(catalog, schema, name, alias, firstJoin, null);
    }

    /** A derived table: the query, the name it replaces (may be null) and its alias. */
    public TableRef(Query query, String name, String alias) {
        this(null, null, name, alias, null, query);
    }

    protected TableRef(String catalog, String schema, String name, String alias, JoinClause firstJoin,
            Query query) {
        this.catalog = catalog;
        this.schema = schema;
        this.name = name;
        this.alias = alias;
        this.firstJoin = firstJoin;
        this.query = query;
    }

    public String getCatalog() {
        return catalog;
    }

    public String getSchema() {
        return schema;
    }

    public String getName() {
        return name;
    }

    public boolean hasAlias() {
        return !StringUtils.isEmpty(alias);
    }

    /** The alias, or the table name when there is no alias. */
    public String getAlias() {
        return hasAlias() ? alias : name;
    }

    public JoinClause getFirstJoin() {
        return firstJoin;
    }

    public void setFirstJoin(JoinClause firstJoin) {
        this.firstJoin = firstJoin;
    }

    /** The query of a derived table, or null. */
    public Query getQuery() {
        return query;
    }

    /** A named table, not a derived one. */
    public boolean isPlainTable() {
        return query == null;
    }

    public boolean isLateral() {
        return lateral;
    }

    public void setLateral(boolean lateral) {
        this.lateral = lateral;
    }
}
