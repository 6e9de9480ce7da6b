/*
 * Runs an ALTER statement as a DDL request. validate applies the base checks and, when
 * capabilities are enforced, rejects a provider that does not support capability 1.
 * executeStatement builds the request, stores the prepared form in the inherited field and
 * executes it with the parameters and options.
 */
package PellaLio;

class AlterTableDdlStatement extends DdlStatementBase
{
    @Override
    protected void validate() throws Exception
    {
        super.validate();
        if (enforceCapabilities)
        {
            if (!provider.supports(1))
                throw Messages.exception("AlterTableStatement", "The provider does not allow the \"{0}\" operation.", new Object[] {"ALTER"});
        }
    }

    @Override
    protected ResultStream executeStatement() throws Exception
    {
        AlterTableRequest request = new AlterTableRequest(tableName, alterations, null, null);
        DdlExecutor executor = getExecutor();
        prepared = prepare(executor, request);
        return executor.execute(prepared, parameters, options);
    }
}
