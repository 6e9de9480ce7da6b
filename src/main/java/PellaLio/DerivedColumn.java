package PellaLio;

/** A select item standing for an expression (its source) of an inner query. */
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
