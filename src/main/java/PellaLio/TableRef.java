package PellaLio;

/**
 * A FROM item (TableReference in the dialects): a [catalog.][schema.]table or a derived table
 * "(query) alias", lateral or not, with its alias and the first join that hangs off it; the next
 * join hangs off that join's right side.
 */
public class TableRef implements Cloneable {

    private final String catalog;
    private final String schema;
    private final String name;
    private final String alias;
    private JoinClause firstJoin;
    private final Query query;
    private boolean lateral;
    private Condition condition;
    private NodeList columns;
    private String qualifier;
    private String options;

    public TableRef(String schema, String name) {
        this(null, schema, name, null, null);
    }

    public TableRef(String catalog, String schema, String name, String alias, JoinClause firstJoin) {
        this(catalog, schema, name, alias, firstJoin, null);
    }

    /**
     * A derived table like the query, with its first FROM item replaced by the subquery's
     * (TableNameQualifier's rebuild of a qualified derived table).
     */
    public TableRef(String catalog, String schema, String name, String alias, JoinClause firstJoin,
            TableRef subquery, Query query, boolean lateral) {
        this(catalog, schema, name, alias, firstJoin, withFrom(query, subquery));
        this.lateral = lateral;
    }

    private static Query withFrom(Query query, TableRef from) {
        if (!(query instanceof SelectQuery)) {
            return query;
        }
        SelectQuery q = (SelectQuery) query.clone();
        q.setFrom(from);
        return q;
    }

    /** A table as the rewriters rebuild it, with its condition, columns, qualifier and options. */
    public TableRef(String catalog, String schema, String name, String alias, Condition condition,
            NodeList columns, String qualifier, String options) {
        this(catalog, schema, name, alias, null);
        this.condition = condition;
        this.columns = columns;
        this.qualifier = qualifier;
        this.options = options;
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

    /** True when an alias other than the table's own name is given. */
    public boolean hasAlias() {
        return !StringUtils.isEmpty(alias) && !alias.equals(name);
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

    /** The first FROM item of a derived table's SELECT, or null. */
    public TableRef getSubquery() {
        return query instanceof SelectQuery ? ((SelectQuery) query).getFrom() : null;
    }

    public boolean isDerived() {
        return query != null;
    }

    public boolean isWildcard() {
        return "*".equals(name);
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

    /** The parser sets none of condition, columns, qualifier and options (joins hold their conditions). */
    public Condition getCondition() {
        return condition;
    }

    public NodeList getColumns() {
        return columns;
    }

    public String getQualifier() {
        return qualifier;
    }

    public boolean isQualified() {
        return !StringUtils.isEmpty(qualifier);
    }

    public String getOptions() {
        return options;
    }

    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}
