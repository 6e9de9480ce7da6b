package PellaLio;

import java.util.ArrayList;
import java.util.List;

/** A DDL statement on one table, validated, then run through its provider's DdlExecutor. */
abstract class DdlStatementBase {
    protected DatabaseMetaDataBase provider;
    protected boolean enforceCapabilities;
    protected String tableName;
    protected AlterTableAction alterations;
    protected List<Object> parameters = new ArrayList<>();
    protected ExecutionOptions options;
    protected SpannerStatement prepared;

    public ResultStream execute() throws Exception {
        validate();
        return executeStatement();
    }

    protected void validate() throws Exception {
    }

    protected abstract ResultStream executeStatement() throws Exception;

    protected DdlExecutor getExecutor() throws Exception {
        return provider.getDdlExecutor();
    }

    protected SpannerStatement prepare(DdlExecutor executor, AlterTableRequest request) throws Exception {
        return executor.prepare(request);
    }
}
