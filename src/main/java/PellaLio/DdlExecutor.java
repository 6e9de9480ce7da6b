package PellaLio;

import java.util.List;

/** Runs a provider's DDL: prepare prints it; running rewrites it with GoogleSpannerDialect. */
public class DdlExecutor {
    private final StatementExecutor executor;

    public DdlExecutor(StatementExecutor executor) {
        this.executor = executor;
    }

    public SpannerStatement prepare(AlterTableRequest request) throws Exception {
        SpannerStatement statement = new SpannerStatement(null, null);
        statement.setSql(new DefaultSqlDialect().statementSql(request.getStatement()));
        return statement;
    }

    public ResultStream execute(SpannerStatement prepared, List<Object> parameters, ExecutionOptions options)
            throws Exception {
        prepared.setOptions(options);
        return executor.run(prepared);
    }
}
