package PellaLio;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * One SQL request of a connection: its text, its parameters by name (without the leading '$'
 * or '@') and the caller's execution options. The first word tells DDL and DML from queries.
 */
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

    /** Values by parameter name; each is sent as its text, or as NULL. */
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

    /** A request that must not be partitioned, whatever QueryPartitionMode says. */
    public boolean isPartitionDisabled() {
        return partitionDisabled;
    }

    public void setPartitionDisabled(boolean partitionDisabled) {
        this.partitionDisabled = partitionDisabled;
    }

    public boolean isDdl() {
        String word = firstWord();
        return word.equals("CREATE") || word.equals("ALTER") || word.equals("DROP");
    }

    public boolean isDml() {
        String word = firstWord();
        return word.equals("INSERT") || word.equals("UPDATE") || word.equals("DELETE");
    }

    private String firstWord() {
        String text = sql.trim();
        int end = 0;
        while (end < text.length() && Character.isLetter(text.charAt(end))) {
            end++;
        }
        return text.substring(0, end).toUpperCase(Locale.ROOT);
    }
}
