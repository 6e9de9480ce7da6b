package PellaLio;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/** One SQL request of a connection: text, parameters by name (no '$' or '@') and options. */
public class QueryRequest {
    private final SpannerConnection connection;
    private final String sql;
    private final Map<String, Object> parameters = new LinkedHashMap<>();
    private final FunctionContext functionContext = new FunctionContext();
    private Object options;
    private boolean partitionDisabled;

    public QueryRequest(SpannerConnection connection, String sql) {
        this.connection = connection;
        this.sql = sql;
    }

    public SpannerConnection getConnection() {
        return connection;
    }

    public String getSql() {
        return sql;
    }

    public Map<String, Object> getParameters() {
        return parameters;
    }

    public FunctionContext getFunctionContext() {
        return functionContext;
    }

    public Object getOptions() {
        return options;
    }

    public void setOptions(Object options) {
        this.options = options;
    }

    /** Never partitioned, whatever QueryPartitionMode says. */
    public boolean isPartitionDisabled() {
        return partitionDisabled;
    }

    public void setPartitionDisabled(boolean partitionDisabled) {
        this.partitionDisabled = partitionDisabled;
    }

    public boolean isDdl() {
        return firstWord().matches("CREATE|ALTER|DROP");
    }

    public boolean isDml() {
        return firstWord().matches("INSERT|UPDATE|DELETE");
    }

    private String firstWord() {
        return sql.trim().split("\\P{L}", 2)[0].toUpperCase(Locale.ROOT);
    }
}
