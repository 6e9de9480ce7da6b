/*
 * Implements DataSession as an inert session that holds no state. Every metadata listing returns a
 * new zero-length array. The calls that would produce a child session, a prepared command or a
 * result return null, and hasMore reports false. All transaction and lifecycle calls do nothing.
 * Callers can loop over listings without a null check, but they must check for null after
 * openChild, resolveStatement, fetchResult and runQuery.
 */
package PellaLio;

/**
 * A DataSession whose methods return empty results or do nothing.
 */
class NullSessionAdapter implements DataSession {
    
    @Override
    public DataSession openChild() throws Exception {
        // Returns null rather than another adapter, so code that descends into child sessions has
        // to stop here.
        return null;
    }
    
    @Override
    public boolean hasMore() throws Exception {
        // Reporting false makes a fetch loop end before its first iteration.
        return false;
    }
    
    @Override
    public SchemaEntry[] listSchemas() throws Exception {
        // A zero-length array lets a loop over the result run zero times.
        return new SchemaEntry[0];
    }
    
    @Override
    public CatalogEntry[] listCatalogEntries(String catalog) throws Exception {
        return new CatalogEntry[0];
    }
    
    @Override
    public TableEntry[] listTableEntries(String catalog, String schemaPattern, 
            String tablePattern, String[] tableTypes) throws Exception {
        // The catalog, the patterns and the type filter are all ignored, so the result is the same
        // for any input.
        return new TableEntry[0];
    }
    
    @Override
    public ColumnEntry[] listColumnEntries(String catalog, String schemaPattern, 
            String tablePattern, String columnPattern) throws Exception {
        return new ColumnEntry[0];
    }
    
    @Override
    public IndexEntry[] listIndexEntries(String catalog, String schema, 
            String table) throws Exception {
        return new IndexEntry[0];
    }
    
    @Override
    public KeyEntry[] listKeyEntries(String catalog, String schema, 
            String table, int keyType) throws Exception {
        return new KeyEntry[0];
    }
    
    @Override
    public PrimaryKeyEntry[] listPrimaryKeys(String catalog, String schema, 
            String table) throws Exception {
        return new PrimaryKeyEntry[0];
    }
    
    @Override
    public ProcedureEntry[] listProcedureEntries(String catalog, String schemaPattern, 
            String procedurePattern) throws Exception {
        return new ProcedureEntry[0];
    }
    
    @Override
    public FunctionEntry[] listFunctionEntries(String catalog, String schemaPattern, 
            String functionPattern) throws Exception {
        return new FunctionEntry[0];
    }
    
    @Override
    public PreparedCommand resolveStatement(StatementRequest statement) throws Exception {
        // Nothing is prepared. Passing this null on to fetchResult or runQuery also yields null
        // here.
        return null;
    }
    
    @Override
    public FetchResult fetchResult(PreparedCommand command) throws Exception {
        return null;
    }

    @Override
    public QueryResult runQuery(PreparedCommand command, QueryParameters data, int batchSize)
            throws Exception {
        // The parameters and batchSize are ignored.
        return null;
    }
    
    @Override
    public void reset() throws Exception {
        // No-op
    }
    
    @Override
    public void flush() throws Exception {
        // No-op
    }
    
    @Override
    public void begin() throws Exception {
        // No-op
    }
    
    /**
     * No transaction state exists, so commit and rollback have no effect, and neither does the
     * auto-commit flag.
     */
    @Override
    public void commit() throws Exception {
        // No-op
    }
    
    @Override
    public void setAutoCommit(boolean autoCommit) throws Exception {
        // No-op
    }
    
    @Override
    public void rollback() throws Exception {
        // No-op
    }
    
    /**
     * Nothing is held open, so repeated close calls are harmless.
     */
    @Override
    public void close() throws Exception {
        // No-op
    }
    
    @Override
    public void setIsolationLevel(int level) throws Exception {
        // No-op
    }
    
    /**
     * The command argument is ignored, including null.
     */
    @Override
    public void release(PreparedCommand command) throws Exception {
        // No-op
    }
}
