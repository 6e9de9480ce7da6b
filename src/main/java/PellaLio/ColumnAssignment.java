package PellaLio;

/**
 * A column and the value an INSERT assigns to it.
 */
public class ColumnAssignment {

    private final SelectItem target;
    private final SqlExpression value;

    public ColumnAssignment(ColumnReference column, SqlExpression value) {
        this.target = new SelectItem(column, null);
        this.value = value;
    }

    /** The assigned column, qualified by the INSERT's table. */
    public SelectItem getTarget() {
        return target;
    }

    /**
     * The assigned value's type and object; a value that is not set (an unbound parameter) or an
     * expression that is no value gives the default text as a STRING.
     */
    public ResolvedValue resolveValue(String defaultValue) {
        if (!value.hasValue()) {
            return new ResolvedValue(ValueType.STRING, defaultValue);
        }
        DataValue v = value.getValue();
        return new ResolvedValue(v.getType(), v.getObject());
    }
}
