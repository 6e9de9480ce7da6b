package PellaLio;

/**
 * A metadata provider: the catalog listings, statements and their execution for one connection.
 */
public interface DatabaseMetaDataBase {
    DatabaseMetaDataBase getParent() throws Exception;

    void init() throws Exception;

    void reset() throws Exception;

    void shutdown() throws Exception;

    void setAutoCommit(boolean autoCommit) throws Exception;

    void flushCache() throws Exception;

    void resetCache() throws Exception;

    boolean isCaseSensitive() throws Exception;

    void setTimeout(int seconds) throws Exception;

    CatalogInfo[] getCatalogs() throws Exception;

    SchemaInfo[] getSchemas(String catalog) throws Exception;

    TableInfo[] getTables(String catalog, String schemaPattern, String tablePattern, String[] types) throws Exception;

    ColumnInfo[] getColumns(String catalog, String schemaPattern, String tablePattern, String columnPattern)
            throws Exception;

    PrimaryKeyInfo[] getPrimaryKeys(String catalog, String schema, String table) throws Exception;

    /** Direction 1 lists the keys of the given table as foreign-key table, any other as primary-key table. */
    ForeignKeyInfo[] getCrossReference(String parentCatalog, String parentSchema, String parentTable, int direction)
            throws Exception;

    IndexInfo[] getIndexInfo(String catalog, String schema, String table) throws Exception;

    ProcedureInfo[] getProcedures(String catalog, String schemaPattern, String procedurePattern) throws Exception;

    ProcedureColumnInfo[] getProcedureColumns(String catalog, String schemaPattern, String procedurePattern)
            throws Exception;

    StatementHandle createStatement(ProcedureCall call) throws Exception;

    StatementOutcome executeStatement(StatementHandle statement) throws Exception;

    SpannerResultSet executeQuery(StatementHandle statement, ExecutionOptions options, int batchIndex)
            throws Exception;

    void releaseStatement(StatementHandle statement) throws Exception;

    void probeConnection() throws Exception;

    /** The runner of this provider's DDL statements. */
    DdlExecutor getDdlExecutor() throws Exception;

    /** Whether the provider allows an operation (1: ALTER); all are allowed unless it says otherwise. */
    default boolean supports(int operation) {
        return true;
    }
}
