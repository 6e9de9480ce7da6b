package PellaLio;

/**
 * One column of a table: its place (0-based ordinal), its type as the server names it and as a
 * java.sql.Types code, whether it takes NULL and whether it is part of the primary key.
 */
public class ColumnInfo {
    public final int ordinal;
    public final String catalog;
    public final String schema;
    public final String table;
    public final String name;
    public final String typeName;
    public final boolean nullable;
    public final boolean key;
    private final int sqlType;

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

    public int getSqlType() {
        return sqlType;
    }
}
