package PellaLio;

import java.util.ArrayList;
import java.util.List;

/** Runs a SpannerStatement: a direct one as written, any other rewritten with GoogleSpannerDialect. */
public class StatementExecutor {
    private final SpannerConnection connection;

    public StatementExecutor(SpannerConnection connection) {
        this.connection = connection;
    }

    public SpannerResultSet execute(SpannerStatement statement) throws Exception {
        return new SpannerResultSet(run(statement));
    }

    public ResultStream run(SpannerStatement statement) throws Exception {
        String sql = statement.getSql();
        List<Object> parameters = statement.getParameters();
        if (!statement.isDirectQuery()) {
            SqlPrinter printer = new GoogleSpannerDialect().print(SqlParser.parse(sql));
            sql = printer.getSql();
            parameters = new ArrayList<>();
            for (SqlValue value : printer.getParameters())
                parameters.add(value.getObject());
        }
        // Filter parameters are written $n; a GoogleSQL database names them @pn
        if (!parameters.isEmpty() && !ServerVersion.isPostgreSqlDialect(connection))
            sql = sql.replaceAll("\\$(\\d+)", "@p$1");
        QueryRequest request = new QueryRequest(connection, sql);
        request.setPartitionDisabled(statement.isDirectQuery());
        request.setOptions(statement.getOptions());
        for (int i = 0; i < parameters.size(); i++)
            request.getParameters().put("p" + (i + 1), parameters.get(i));
        return new SpannerRpcClient(connection).execute(request);
    }
}
