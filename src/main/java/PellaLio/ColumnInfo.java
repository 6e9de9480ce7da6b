package PellaLio;

/** A column as the metadata describes it; a listed one also its 0-based ordinal, nullability and key flag. */
public class ColumnInfo {

    private final String name;
    private final int sqlType;
    public final int ordinal;
    public final boolean nullable;
    public final boolean key;

    public ColumnInfo(String name, int sqlType) {
        this(0, name, sqlType, true, false);
    }

    public ColumnInfo(int ordinal, String name, int sqlType, boolean nullable, boolean key) {
        this.ordinal = ordinal;
        this.name = name;
        this.sqlType = sqlType;
        this.nullable = nullable;
        this.key = key;
    }

    public String getName() {
        return name;
    }

    public int getSqlType() {
        return sqlType;
    }
}
