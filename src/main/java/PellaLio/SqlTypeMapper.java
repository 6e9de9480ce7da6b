package PellaLio;

import java.sql.Types;

/**
 * The JDBC type (java.sql.Types) of a SQL type name, as written in SQL, Spanner or PostgreSQL.
 */
public class SqlTypeMapper {

    /** The type of the name's first word, without its parameters; an unknown name is VARCHAR. */
    public static int toSqlType(String typeName) {
        String t = typeName.trim().toUpperCase().split("[ (<]")[0];
        switch (t) {
            case "TINYINT": return Types.TINYINT;
            case "SMALLINT": case "INT2": return Types.SMALLINT;
            case "INT": case "INTEGER": case "INT4": return Types.INTEGER;
            case "BIGINT": case "INT8": case "INT64": return Types.BIGINT;
            case "DECIMAL": case "NUMERIC": return Types.DECIMAL;
            case "FLOAT": case "FLOAT4": case "FLOAT8": case "FLOAT64": case "REAL":
            case "DOUBLE": return Types.DOUBLE;
            case "BOOL": case "BOOLEAN": case "BIT": return Types.BOOLEAN;
            case "DATE": return Types.DATE;
            case "TIMESTAMP": case "TIMESTAMPTZ": case "DATETIME": return Types.TIMESTAMP;
            case "BINARY": case "VARBINARY": case "BLOB": case "BYTES": case "BYTEA":
                return Types.BINARY;
            default: return Types.VARCHAR;
        }
    }
}
