package PellaLio;

/**
 * <p>
 * This encapsulates a SQL value.
 * </p>
 * 
 */
public final class SqlValue extends SqlExpression {

    /**
     * Creates a new SqlValue from the given type and value.
     */
    public SqlValue(ValueType type, String value) {
        // A typed value with no name.
        this(null, new DataValue(type, value));
    }

    /**
     * Creates a named SqlValue without a value.
     */
    public SqlValue(String name) {
        this(name, null);
    }

    /**
     * Creates a SqlValue with a value already
     */
    public SqlValue(DataValue value) {
        this(null, value);
    }

    /**
     * Creates a SqlValue with col name and value already
     */
    public SqlValue(String name, DataValue value) {
        this(name, false, value);
    }

    /**
     * Creates a SqlValue with col name, case and value already
     */
    public SqlValue(String name, boolean ignoreCase, DataValue value) {
        this(name, ignoreCase, value, null);
    }

    /**
     * Creates a SqlValue with col name, case, value and collation already
     */
    public SqlValue(String name, boolean ignoreCase, DataValue value, String collation) {
        this.value = value;
        this.name = name;
        this.ignoreCase = ignoreCase;
        this.collation = collation;
    }

    /**
     * Returns the value, or the null value when none is set.
     */
    @Override
    public DataValue getValue() {
        // Callers never get null here; an unset value reads as the shared null value.
        if (value == null) {
            return DataValue.nullValue();
        }
        return value;
    }

    @Override
    public boolean hasValue() {
        return value != null;
    }

    public boolean hasName() {
        return name != null && !name.equals("");
    }

    public String getName() {
        return name;
    }

    /**
     * Both an unset value and a SQL null value yield null.
     */
    public Object getObject() {
        if (value != null) {
            if (value.isNull())
                return null;
            return value.getObject();
        }
        return null;
    }

    public String getStringValue() {
        if (value != null) {
            return value.asString(null);
        }
        return null;
    }

    public int getScale() {
        if (value != null) {
            return value.getScale();
        }
        // -99 stands for "no value, no scale".
        return -99;
    }

    public String toSql(SqlSyntax dialect) {
        // With no parameter format the placeholder is "?". The first character of the name is
        // dropped, so ":id" supplies "id" to the format.
        String format = StringUtils.ifEmpty(dialect.getParameterFormat(), "?");

        String parameterName = "";
        if (name != null && name.length() > 0) {
            parameterName = name.substring(1);
        }

        return StringUtils.format(format,
                new String[] { parameterName });
    }

    public void setValue(DataValue v) {
        value = v;
    }

    @Override
    public Object clone() {
        // Name, case flag and collation are final, so clone builds with the name and copies only
        // the value; the clone keeps ignoreCase false and collation null.
        SqlValue copy = new SqlValue(name, null);
        copy.copyFrom(this);
        return copy;
    }

    public SqlValue withName(String name) {
        SqlValue copy = new SqlValue(name, null);
        copy.copyFrom(this);
        return copy;
    }

    /**
     * Copies the value from the specified instance to this one.
     */
    @Override
    protected void copyFrom(SqlExpression e) {
        SqlValue source = (SqlValue) e;
        // The value is cloned so the copy and the source never share a mutable DataValue.
        value = (source.value == null) ? null : (DataValue) source.value
                .clone();
    }

    public static SqlValue nullValue() {
        return NULL_VALUE;
    }

    public static SqlValue falseValue() {
        return FALSE_VALUE;
    }

    public static SqlValue trueValue() {
        return TRUE_VALUE;
    }

    private DataValue value;

    private final String name;

    private final boolean ignoreCase;

    private final String collation;

    /**
     * Shared constants; setValue on one of these changes it for every caller.
     */
    private static final SqlValue NULL_VALUE = new SqlValue(DataValue
            .nullValue()), FALSE_VALUE = new SqlValue(DataValue.falseValue()), TRUE_VALUE = new SqlValue(
                    DataValue.trueValue());

}
