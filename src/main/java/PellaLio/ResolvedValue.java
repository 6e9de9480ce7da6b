package PellaLio;

/**
 * A value and its type, as an assignment resolves it.
 */
public class ResolvedValue {

    private final ValueType type;
    private final Object value;

    public ResolvedValue(ValueType type, Object value) {
        this.type = type;
        this.value = value;
    }

    public ValueType getType() {
        return type;
    }

    public Object getValue() {
        return value;
    }
}
