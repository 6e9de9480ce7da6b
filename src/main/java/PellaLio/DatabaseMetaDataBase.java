package PellaLio;

/** A metadata provider: catalog listings and statements for one connection. */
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

    /** Direction 1: the table is the foreign-key side; any other: the primary-key side. */
    ForeignKeyInfo[] getCrossReference(String catalog, String schema, String table, int direction)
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

    DdlExecutor getDdlExecutor() throws Exception;

    /** Whether the provider allows an operation (1: ALTER). */
    default boolean supports(int operation) {
        return true;
    }
}
