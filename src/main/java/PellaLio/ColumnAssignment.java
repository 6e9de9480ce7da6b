package PellaLio;

/** A column and the value an INSERT assigns to it. */
public class ColumnAssignment {

    private final SelectItem target;
    private final SqlExpression value;

    public ColumnAssignment(ColumnReference column, SqlExpression value) {
        this.target = new SelectItem(column, null);
        this.value = value;
    }

    public SelectItem getTarget() {
        return target;
    }

    /** The value's type and object; an unset value or a non-value gives the default as a STRING. */
    public ResolvedValue resolveValue(String defaultValue) {
        if (!value.hasValue()) {
            return new ResolvedValue(ValueType.STRING, defaultValue);
        }
        DataValue v = value.getValue();
        return new ResolvedValue(v.getType(), v.getObject());
    }
}
