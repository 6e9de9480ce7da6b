package PellaLio;

/**
 * An ORDER BY item: an expression, ascending or descending.
 */
public class OrderItem {

    private final SqlExpression expression;
    private final boolean descending;

    public OrderItem(SqlExpression expression, boolean descending) {
        this.expression = expression;
        this.descending = descending;
    }

    public SqlExpression getExpression() {
        return expression;
    }

    public boolean isDescending() {
        return descending;
    }
}
