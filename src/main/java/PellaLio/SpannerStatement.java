package PellaLio;

import java.util.List;

/** A statement of a Spanner provider: SQL, parameters, direct flag, procedure call, options. */
public class SpannerStatement implements StatementHandle {
    private final ProcedureCall call;
    private boolean directQuery;
    private String sql;
    private List<Object> parameters;
    private ExecutionOptions options;

    public SpannerStatement(SpannerConnection connection, ProcedureCall call) {
        this.call = call;
    }

    @Override
    public ProcedureCall getCall() {
        return call;
    }

    public boolean isDirectQuery() {
        return directQuery;
    }

    public void setDirectQuery(boolean directQuery) {
        this.directQuery = directQuery;
    }

    public String getSql() {
        return sql;
    }

    /** Text QueryFormatter just made brings its values. */
    public void setSql(String sql) {
        this.sql = sql;
        this.parameters = QueryFormatter.takeParameters(sql);
    }

    public List<Object> getParameters() {
        return parameters;
    }

    public ExecutionOptions getOptions() {
        return options;
    }

    @Override
    public void setOptions(ExecutionOptions options) {
        this.options = options;
    }
}
