package PellaLio;

/**
 * Builds a result held in memory, such as the one value a DML or DDL request gives back.
 */
public class ResultSetBuilder {
    private final ResultStream result = new ResultStream();

    /** The column is named columnName, or "result" when it is null. */
    public ResultSetBuilder(FunctionContext context, String columnName) {
        result.columnNames.add(columnName == null ? "result" : columnName);
    }

    public ResultSetBuilder withValue(Object value) {
        result.rows.add(new Object[] {value});
        return this;
    }

    public ResultStream build() {
        return result;
    }
}
