package PellaLio;

/**
 * A session on a data source: metadata listings, statements, queries and transactions.
 */
interface DataSession {
    DataSession openChild() throws Exception;

    boolean hasMore() throws Exception;

    SchemaEntry[] listSchemas() throws Exception;

    CatalogEntry[] listCatalogEntries(String catalog) throws Exception;

    TableEntry[] listTableEntries(String catalog, String schemaPattern, String tablePattern, String[] tableTypes) throws Exception;

    ColumnEntry[] listColumnEntries(String catalog, String schemaPattern, String tablePattern, String columnPattern) throws Exception;

    IndexEntry[] listIndexEntries(String catalog, String schema, String table) throws Exception;

    KeyEntry[] listKeyEntries(String catalog, String schema, String table, int keyType) throws Exception;

    PrimaryKeyEntry[] listPrimaryKeys(String catalog, String schema, String table) throws Exception;

    ProcedureEntry[] listProcedureEntries(String catalog, String schemaPattern, String procedurePattern) throws Exception;

    FunctionEntry[] listFunctionEntries(String catalog, String schemaPattern, String functionPattern) throws Exception;

    PreparedCommand resolveStatement(StatementRequest statement) throws Exception;

    FetchResult fetchResult(PreparedCommand command) throws Exception;

    QueryResult runQuery(PreparedCommand command, QueryParameters data, int batchSize) throws Exception;

    void reset() throws Exception;

    void flush() throws Exception;

    void begin() throws Exception;

    void commit() throws Exception;

    void setAutoCommit(boolean autoCommit) throws Exception;

    void rollback() throws Exception;

    void close() throws Exception;

    void setIsolationLevel(int level) throws Exception;

    void release(PreparedCommand command) throws Exception;
}
