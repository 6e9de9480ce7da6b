package PellaLio;

/** A FROM item (TableReference): [catalog.][schema.]table or "(query) alias", with its first join. */
public class TableRef implements Cloneable {

    private final String catalog;
    private final String schema;
    private final String name;
    private final String alias;
    private JoinClause firstJoin;
    private Query query;
    private boolean lateral;
    private Condition condition;
    private NodeList columns;
    private String qualifier;
    private String options;

    public TableRef(String schema, String name) {
        this(null, schema, name, null, null);
    }

    public TableRef(String catalog, String schema, String name, String alias, JoinClause firstJoin) {
        this.catalog = catalog;
        this.schema = schema;
        this.name = name;
        this.alias = alias;
        this.firstJoin = firstJoin;
    }

    /** A derived table like the query, with its first FROM item replaced by the subquery. */
    public TableRef(String catalog, String schema, String name, String alias, JoinClause firstJoin,
            TableRef subquery, Query query, boolean lateral) {
        this(catalog, schema, name, alias, firstJoin);
        this.query = query instanceof SelectQuery ? (SelectQuery) query.clone() : query;
        this.lateral = lateral;
        if (query instanceof SelectQuery) {
            ((SelectQuery) this.query).setFrom(subquery);
        }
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

    public TableRef(Query query, String name, String alias) {
        this(null, null, name, alias, null);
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

    public boolean isPlainTable() {
        return query == null;
    }

    public boolean isLateral() {
        return lateral;
    }

    public void setLateral(boolean lateral) {
        this.lateral = lateral;
    }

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
