package PellaLio;

/**
 * A select item that stands for an expression of an inner query: what is printed, and the inner
 * expression (its source).
 */
public class DerivedColumn extends SelectItem {

    private final SqlExpression source;

    public DerivedColumn(SqlExpression expression, SqlExpression source) {
        super(expression, null);
        this.source = source;
    }

    public SqlExpression getSource() {
        return source;
    }
}
