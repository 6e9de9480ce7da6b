package PellaLio;

import java.math.BigDecimal;

/**
 * A typed value: the object behind a SqlValue.
 */
public class DataValue implements Cloneable {

    private static final DataValue NULL = new DataValue(ValueType.NULL, null, null),
            FALSE = new DataValue(ValueType.BOOLEAN, Boolean.FALSE, null),
            TRUE = new DataValue(ValueType.BOOLEAN, Boolean.TRUE, null);

    private final ValueType type;
    private final Object value;
    private final Integer scale;

    /** A value of the type from its text: NUMBER becomes a BigDecimal, BOOLEAN a Boolean. */
    public DataValue(ValueType type, String text) {
        this(type, text == null ? null
                : type == ValueType.NUMBER ? new BigDecimal(text.trim())
                : type == ValueType.BOOLEAN ? (Object) StringUtils.toBoolean(text, false) : text, null);
    }

    public DataValue(ValueType type, Object value, Integer scale) {
        this.type = type;
        this.value = value;
        this.scale = scale;
    }

    public static DataValue nullValue() {
        return NULL;
    }

    public static DataValue falseValue() {
        return FALSE;
    }

    public static DataValue trueValue() {
        return TRUE;
    }

    public ValueType getType() {
        return type;
    }

    public boolean isNull() {
        return value == null;
    }

    public Object getObject() {
        return value;
    }

    /** The value as text, or the default for a null value. */
    public String asString(String defaultValue) {
        if (value == null) {
            return defaultValue;
        }
        return value instanceof BigDecimal ? ((BigDecimal) value).toPlainString() : value.toString();
    }

    public int getScale() {
        if (scale != null) {
            return scale;
        }
        return value instanceof BigDecimal ? ((BigDecimal) value).scale() : 0;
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
