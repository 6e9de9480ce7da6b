package PellaLio;

/** Builds a result held in memory, such as a DML or DDL count. */
public class ResultSetBuilder {
    private final ResultStream result = new ResultStream();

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
