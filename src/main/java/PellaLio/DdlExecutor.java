package PellaLio;

import java.util.List;

/**
 * Runs a provider's DDL: prepare rewrites the statement with GoogleSpannerDialect and prints it
 * with its parameters; execute sends it as printed.
 */
public class DdlExecutor {
    private final SpannerConnection connection;
    private final StatementExecutor executor;

    public DdlExecutor(SpannerConnection connection, StatementExecutor executor) {
        this.connection = connection;
        this.executor = executor;
    }

    public SpannerStatement prepare(AlterTableRequest request) throws Exception {
        SqlPrinter printer = new GoogleSpannerDialect().print(request.getStatement());
        SpannerStatement statement = new SpannerStatement(connection, null);
        statement.setDirectQuery(true);
        statement.setSql(printer.getSql());
        for (SqlValue value : printer.getParameters())
            statement.getParameters().add(value.getObject());
        return statement;
    }

    public ResultStream execute(SpannerStatement prepared, List<Object> parameters, ExecutionOptions options)
            throws Exception {
        prepared.getParameters().addAll(parameters);
        prepared.setOptions(options);
        return executor.run(prepared);
    }
}
