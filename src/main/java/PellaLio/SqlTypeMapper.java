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
            case "INT": case "INTEGER": case "INT4": case "MEDIUMINT": case "SERIAL": return Types.INTEGER;
            case "BIGINT": case "INT8": case "INT64": case "BIGSERIAL": return Types.BIGINT;
            case "DECIMAL": case "NUMERIC": case "NUMBER": case "MONEY": return Types.DECIMAL;
            case "FLOAT": case "FLOAT4": case "FLOAT8": case "FLOAT32": case "FLOAT64": case "REAL":
            case "DOUBLE": return Types.DOUBLE;
            case "BOOL": case "BOOLEAN": case "BIT": return Types.BOOLEAN;
            case "DATE": return Types.DATE;
            case "TIME": return Types.TIME;
            case "TIMESTAMP": case "TIMESTAMPTZ": case "DATETIME": case "DATETIME2": return Types.TIMESTAMP;
            case "BINARY": case "VARBINARY": case "BLOB": case "BYTES": case "BYTEA": case "IMAGE":
                return Types.BINARY;
            default: return Types.VARCHAR;
        }
    }
}
