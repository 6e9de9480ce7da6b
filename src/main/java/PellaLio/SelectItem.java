package PellaLio;

/**
 * An item of a select list: an expression and its alias.
 */
public class SelectItem {

    private final SqlExpression expression;
    private final String alias;

    public SelectItem(SqlExpression expression, String alias) {
        this.expression = expression;
        this.alias = alias;
    }

    public SqlExpression getExpression() {
        return expression;
    }

    /** The item's alias, or that of its named expression, or null. */
    public String getAlias() {
        if (!StringUtils.isEmpty(alias)) {
            return alias;
        }
        if (expression instanceof NamedExpression && ((NamedExpression) expression).hasAlias()) {
            return ((NamedExpression) expression).getAlias();
        }
        return null;
    }
}
