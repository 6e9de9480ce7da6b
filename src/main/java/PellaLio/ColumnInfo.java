package PellaLio;

/**
 * A column of a table as the metadata describes it: its name and JDBC type (java.sql.Types).
 */
public class ColumnInfo {

    private final String name;
    private final int sqlType;

    public ColumnInfo(String name, int sqlType) {
        this.name = name;
        this.sqlType = sqlType;
    }

    public String getName() {
        return name;
    }

    public int getSqlType() {
        return sqlType;
    }
}
