package PellaLio;

/**
 * SELECT [DISTINCT] items FROM tables [WHERE] [GROUP BY] [HAVING] [ORDER BY].
 * getFrom is the first FROM item; the others of a comma list follow it in getFromTables.
 */
public class SelectQuery extends Query {

    private NodeList<SelectItem> selectItems;
    private boolean distinct;
    private NodeList<TableRef> fromTables = new NodeList<TableRef>();
    private SqlExpression where;
    private NodeList<SqlExpression> groupBy = new NodeList<SqlExpression>();
    private SqlExpression having;
    private NodeList<OrderItem> orderItems = new NodeList<OrderItem>();

    public SelectQuery(NodeList<SelectItem> selectItems) {
        this.selectItems = selectItems == null ? new NodeList<SelectItem>() : selectItems;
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
        if (fromTables.isEmpty()) {
            if (from != null) {
                fromTables.add(from);
            }
        } else if (from == null) {
            fromTables.remove(0);
        } else {
            fromTables.set(0, from);
        }
    }

    @Override
    public TableRef getFirstPart() {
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

    /** Sets the GROUP BY expressions and the DISTINCT flag. */
    public void setGroupBy(NodeList<? extends SqlExpression> groupBy, boolean distinct) {
        this.groupBy = new NodeList<SqlExpression>(groupBy);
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
        orderItems = new NodeList<OrderItem>();
        if (orderBy != null) {
            orderItems.add(new OrderItem(orderBy, false));
        }
    }

    @Override
    public Object clone() {
        SelectQuery q = (SelectQuery) super.clone();
        q.selectItems = new NodeList<SelectItem>(selectItems);
        q.fromTables = new NodeList<TableRef>(fromTables);
        q.groupBy = new NodeList<SqlExpression>(groupBy);
        q.orderItems = new NodeList<OrderItem>(orderItems);
        return q;
    }
}
