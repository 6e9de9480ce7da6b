package PellaLio;

/** SELECT [DISTINCT] items FROM tables [WHERE] [GROUP BY] [HAVING] [ORDER BY]. */
public class SelectQuery extends Query {

    private NodeList<SelectItem> selectItems;
    private boolean distinct;
    private NodeList<TableRef> fromTables = new NodeList<>();
    private SqlExpression where;
    private NodeList<SqlExpression> groupBy = new NodeList<>();
    private SqlExpression having;
    private NodeList<OrderItem> orderItems = new NodeList<>();

    public SelectQuery(NodeList<SelectItem> selectItems) {
        this.selectItems = selectItems == null ? new NodeList<>() : selectItems;
    }

    public NodeList<SelectItem> getSelectItems() {
        return selectItems;
    }

    public void setSelectItems(NodeList<SelectItem> selectItems) {
        this.selectItems = selectItems;
    }

    public boolean isDistinct() {
        return distinct;
    }

    public void setDistinct(boolean distinct) {
        this.distinct = distinct;
    }

    public TableRef getFrom() {
        return fromTables.isEmpty() ? null : fromTables.get(0);
    }

    /** Replaces the first FROM item; null removes it. */
    public void setFrom(TableRef from) {
        if (!fromTables.isEmpty()) {
            fromTables.remove(0);
        }
        if (from != null) {
            fromTables.add(0, from);
        }
    }

    @Override
    public TableRef getSource() {
        return getFrom();
    }

    public NodeList<TableRef> getFromTables() {
        return fromTables;
    }

    public void setFromTables(NodeList<TableRef> fromTables) {
        this.fromTables = fromTables;
    }

    public SqlExpression getWhere() {
        return where;
    }

    public void setWhere(SqlExpression where) {
        this.where = where;
    }

    public NodeList<SqlExpression> getGroupBy() {
        return groupBy;
    }

    public void setGroupBy(NodeList<? extends SqlExpression> groupBy, boolean distinct) {
        this.groupBy = new NodeList<>(groupBy);
        this.distinct = distinct;
    }

    public Condition getHaving() {
        return (Condition) having;
    }

    public void setHaving(SqlExpression having) {
        this.having = having;
    }

    public NodeList<OrderItem> getOrderItems() {
        return orderItems;
    }

    public void setOrderItems(NodeList<OrderItem> orderItems) {
        this.orderItems = orderItems;
    }

    /** Orders by one expression, ascending; null drops the ORDER BY. */
    public void setOrderBy(SqlExpression orderBy) {
        orderItems = new NodeList<>();
        if (orderBy != null) {
            orderItems.add(new OrderItem(orderBy, false));
        }
    }

    @Override
    public Object clone() {
        SelectQuery q = (SelectQuery) super.clone();
        q.selectItems = new NodeList<>(selectItems);
        q.fromTables = new NodeList<>(fromTables);
        q.groupBy = new NodeList<>(groupBy);
        q.orderItems = new NodeList<>(orderItems);
        return q;
    }
}
