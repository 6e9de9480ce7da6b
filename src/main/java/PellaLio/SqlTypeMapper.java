package PellaLio;

import java.sql.Types;

/** The JDBC type (java.sql.Types) of a SQL type name, as written in SQL, Spanner or PostgreSQL. */
public class SqlTypeMapper {

    /** The type of the name's first word, without its parameters; an unknown name is VARCHAR. */
    public static int toSqlType(String typeName) {
        return switch (typeName.trim().toUpperCase().split("[ (<]")[0]) {
            case "TINYINT" -> Types.TINYINT;
            case "SMALLINT", "INT2" -> Types.SMALLINT;
            case "INT", "INTEGER", "INT4" -> Types.INTEGER;
            case "BIGINT", "INT8", "INT64" -> Types.BIGINT;
            case "DECIMAL", "NUMERIC" -> Types.DECIMAL;
            case "FLOAT", "FLOAT4", "FLOAT8", "FLOAT64", "REAL", "DOUBLE" -> Types.DOUBLE;
            case "BOOL", "BOOLEAN", "BIT" -> Types.BOOLEAN;
            case "DATE" -> Types.DATE;
            case "TIMESTAMP", "TIMESTAMPTZ", "DATETIME" -> Types.TIMESTAMP;
            case "BINARY", "VARBINARY", "BLOB", "BYTES", "BYTEA" -> Types.BINARY;
            default -> Types.VARCHAR;
        };
    }
}
