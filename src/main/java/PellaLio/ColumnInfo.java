package PellaLio;

/**
 * A column of a table as the metadata describes it: its name and JDBC type (java.sql.Types); a
 * listed one also its 0-based ordinal, server type name, nullability and key flag.
 */
public class ColumnInfo {

    private final String name;
    private final int sqlType;
    public final int ordinal;
    public final String catalog;
    public final String schema;
    public final String table;
    public final String typeName;
    public final boolean nullable;
    public final boolean key;

    public ColumnInfo(String name, int sqlType) {
        this(0, null, null, null, name, null, sqlType, true, false);
    }

    public ColumnInfo(int ordinal, String catalog, String schema, String table, String name, String typeName,
            int sqlType, boolean nullable, boolean key) {
        this.ordinal = ordinal;
        this.catalog = catalog;
        this.schema = schema;
        this.table = table;
        this.name = name;
        this.typeName = typeName;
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
