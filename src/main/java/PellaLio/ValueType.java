package PellaLio;

/**
 * The type of a SQL value (SqlType in the date functions).
 */
public enum ValueType {
    NULL, STRING, NUMBER, BOOLEAN, DATETIME
}
