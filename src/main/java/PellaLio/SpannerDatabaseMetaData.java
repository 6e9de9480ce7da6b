package PellaLio;

import java.sql.DatabaseMetaData;
import java.sql.Types;
import java.util.ArrayList;

/**
 * Metadata provider for Google Spanner, answering catalog requests through information_schema queries.
 */
public class SpannerDatabaseMetaData implements DatabaseMetaDataBase {

    private final SpannerConnection connection;
    /**
     * May be null; every method that forwards to it checks first and otherwise does nothing.
     */
    private final DatabaseMetaDataBase delegate;
    private final StatementExecutor executor;

    public SpannerDatabaseMetaData(final SpannerConnection connection, final DatabaseMetaDataBase delegate)
            throws OptionException {
        this.connection = connection;
        this.delegate = delegate;
        this.executor = new StatementExecutor(this.connection);
    }

    @Override
    public DatabaseMetaDataBase getParent() throws Exception {
        // This provider has no parent, so callers get null.
        return null;
    }

    @Override
    public void init() throws Exception {

    }

    @Override
    public void reset() throws Exception {
    }

    @Override
    public void shutdown() throws Exception {
    }

    @Override
    public void setAutoCommit(boolean autoCommit) throws Exception {
        if (delegate != null)
            delegate.setAutoCommit(autoCommit);
    }

    @Override
    public void flushCache() throws Exception {
        if (delegate != null)
            delegate.flushCache();
    }

    @Override
    public void resetCache() throws Exception {
        if (delegate != null)
            delegate.resetCache();
    }

    @Override
    public boolean isCaseSensitive() throws Exception {
        // Identifier matching is reported as case-insensitive.
        return false;
    }

    @Override
    public void setTimeout(int seconds) throws Exception {
        if (delegate != null)
            delegate.setTimeout(seconds);
    }

    @Override
    public CatalogInfo[] getCatalogs() throws Exception {
        // A single fixed catalog name is always returned, whatever the server holds.
        return CatalogInfo.of(new String[] { "GoogleSpanner" });
    }

    @Override
    public SchemaInfo[] getSchemas(String catalog) throws Exception {
        final SchemaListBuilder schemas = new SchemaListBuilder();
        // The query text is chosen by dialect; in both, an empty or null schema name becomes
        // "GoogleSpanner". The {0} slot takes the filter that QueryFormatter builds from the
        // trailing arguments.
        final String sql = QueryFormatter.format(
                ServerVersion.isPostgreSqlDialect(connection)
                        ? "SELECT * from (SELECT 'ACME' as basecatalogname, CASE WHEN SCHEMA_NAME IS NULL OR SCHEMA_NAME = '' THEN 'GoogleSpanner' ELSE SCHEMA_NAME END AS baseschemaname FROM information_schema.schemata ) metadata {0}"
                        : "SELECT * from (SELECT 'ACME' as basecatalogname, CASE WHEN SCHEMA_NAME IS NULL OR SCHEMA_NAME = '' THEN 'GoogleSpanner' ELSE SCHEMA_NAME END AS baseschemaname FROM information_schema.schemata ) {0}",
                catalog, connection.getSchema(), null, null);
        final SpannerStatement statement = new SpannerStatement(connection, null);
        // Marked direct so the text is sent as written.
        statement.setDirectQuery(true);
        statement.setSql(sql);
        final SpannerResultSet rs = executor.execute(statement);
        try {
            while (rs.next()) {
                // Column 0 is basecatalogname and column 1 baseschemaname, in the order the inner
                // SELECT lists them.
                schemas.add(new SchemaInfo((String) rs.getObject(0), (String) rs.getObject(1), null));
            }
        } finally {
            // Closed in finally so the result set is released even if reading a row throws.
            rs.close();
        }
        return schemas.build();
    }

    @Override
    public TableInfo[] getTables(String catalog, String schemaPattern, String tablePattern, String[] types)
            throws Exception {
        final TableListBuilder tables = new TableListBuilder();
        // TABLE_TYPE 'BASE TABLE' is reported as 'TABLE'; other types pass through unchanged.
        final String sql = QueryFormatter.format(
                ServerVersion.isPostgreSqlDialect(connection)
                        ? "SELECT * FROM (SELECT 'Acme' AS basecatalogname, CASE WHEN TABLE_SCHEMA IS NULL OR TABLE_SCHEMA = '' THEN 'GoogleSpanner' ELSE TABLE_SCHEMA END AS baseschemaname, TABLE_NAME as basetablename, CASE WHEN TABLE_TYPE = 'BASE TABLE' THEN 'TABLE' ELSE TABLE_TYPE END AS tabletype FROM information_schema.tables as t ) metadata  {0}"
                        : "SELECT * FROM (SELECT 'Acme' AS basecatalogname, CASE WHEN TABLE_SCHEMA IS NULL OR TABLE_SCHEMA = '' THEN \"GoogleSpanner\" ELSE TABLE_SCHEMA END AS baseschemaname, TABLE_NAME as basetablename, CASE WHEN TABLE_TYPE = 'BASE TABLE' THEN \"TABLE\" ELSE TABLE_TYPE END AS tabletype, FROM information_schema.tables as t ) {0}",
                catalog, schemaPattern, tablePattern, types);
        final SpannerStatement statement = new SpannerStatement(connection, null);
        statement.setDirectQuery(true);
        statement.setSql(sql);
        final SpannerResultSet rs = executor.execute(statement);
        try {
            while (rs.next()) {
                // Columns 0-3 are catalog, schema, table name and table type, in select order.
                tables.add(new TableInfo((String) rs.getObject(0), (String) rs.getObject(1), (String) rs.getObject(2),
                        (String) rs.getObject(3), null, null, false, null));
            }
        } finally {
            rs.close();
        }
        return tables.build();
    }

    @Override
    public ColumnInfo[] getColumns(String catalog, String schemaPattern, String tablePattern, String columnPattern)
            throws Exception {
        final ColumnListBuilder columns = new ColumnListBuilder();
        // ORDINAL_POSITION is cast to text and sorted as text, so ordering compares strings. A
        // column is marked as a key only when it joins a PRIMARY_KEY index row; the index name is
        // then rewritten to 'true', and a missing match gives 'false'.
        final String sql = QueryFormatter.format(
                ServerVersion.isPostgreSqlDialect(connection)
                        ? "SELECT * FROM (  SELECT    CAST(t.ORDINAL_POSITION AS varchar) AS ordinal,    'Acme' AS basecatalogname,    CASE      WHEN t.TABLE_SCHEMA IS NULL OR t.TABLE_SCHEMA = '' THEN 'GoogleSpanner'    ELSE    t.TABLE_SCHEMA  END    AS baseschemaname,    t.TABLE_NAME AS basetablename,    t.SPANNER_TYPE AS datatype,    t.COLUMN_NAME AS columnname,    t.IS_NULLABLE AS isnullable,    CASE WHEN i.INDEX_NAME ISNULL THEN 'false' ELSE REPLACE(i.INDEX_NAME, 'PRIMARY_KEY', 'true') END AS iskey  FROM    information_schema.columns AS t  LEFT JOIN    information_schema.index_columns AS i  ON    t.COLUMN_NAME = i.COLUMN_NAME    AND t.TABLE_NAME = i.TABLE_NAME    AND i.INDEX_TYPE = 'PRIMARY_KEY') metadata {0} ORDER BY ordinal asc"
                        : "SELECT * FROM (    SELECT      CAST(`t`.ORDINAL_POSITION AS STRING) AS ordinal,    'Acme' AS basecatalogname,    CASE WHEN `t`.TABLE_SCHEMA IS NULL OR `t`.TABLE_SCHEMA = '' THEN \"GoogleSpanner\" ELSE `t`.TABLE_SCHEMA END AS baseschemaname,    `t`.TABLE_NAME as basetablename,    `t`.SPANNER_TYPE as datatype,    `t`.COLUMN_NAME as columnname,    `t`.IS_NULLABLE as isnullable,    IFNULL(REPLACE(i.INDEX_NAME, 'PRIMARY_KEY', 'true'), 'false') as iskey    FROM `information_schema`.`columns` as `t` LEFT JOIN `information_schema`.`index_columns` as `i` ON `t`.`COLUMN_NAME` = `i`.`COLUMN_NAME` AND `t`.TABLE_NAME = `i`.`TABLE_NAME` AND `i`.`INDEX_TYPE` = 'PRIMARY_KEY' )   {0} ORDER BY ordinal asc",
                catalog, schemaPattern, tablePattern, null);
        final SpannerStatement statement = new SpannerStatement(connection, null);
        statement.setDirectQuery(true);
        statement.setSql(sql);
        final SpannerResultSet rs = executor.execute(statement);
        try {
            while (rs.next()) {
                // The ordinal is 1-based in the schema and made 0-based here, so position 1
                // becomes 0. Columns 5 and 4 are passed swapped: column name before data type.
                columns.add(QueryFormatter.createColumnInfo(StringUtils.parseInt((String) rs.getObject(0)) - 1,
                        (String) rs.getObject(1), (String) rs.getObject(2), (String) rs.getObject(3),
                        (String) rs.getObject(5), (String) rs.getObject(4), (String) rs.getObject(6),
                        (String) rs.getObject(7)));
            }
        } finally {
            rs.close();
        }
        return columns.build();
    }

    @Override
    public PrimaryKeyInfo[] getPrimaryKeys(String catalog, String schema, String table) throws Exception {
        final ArrayList<PrimaryKeyInfo> list = new ArrayList<PrimaryKeyInfo>();
        // Only constraints of type 'PRIMARY KEY' are returned; KEY_SEQ comes back as text.
        final String sql = QueryFormatter.format(
                ServerVersion.isPostgreSqlDialect(connection)
                        ? " SELECT * FROM (SELECT    CAST(kc.ORDINAL_POSITION AS varchar) AS KEY_SEQ,    tc.CONSTRAINT_NAME AS KeyName,    'Acme' AS basecatalogname,    CASE WHEN tc.constraint_schema ISNULL OR tc.constraint_schema = '' THEN 'GoogleSpanner' ELSE tc.constraint_schema END AS baseschemaname,    tc.TABLE_NAME as basetablename,    kc.COLUMN_NAME as columnname    from INFORMATION_SCHEMA.TABLE_CONSTRAINTS tc    INNER JOIN INFORMATION_SCHEMA.KEY_COLUMN_USAGE kc    ON tc.CONSTRAINT_NAME = KC.CONSTRAINT_NAME    WHERE tc.CONSTRAINT_TYPE = 'PRIMARY KEY') as metadata {0}"
                        : "SELECT * FROM (SELECT CAST(`kc`.ORDINAL_POSITION AS STRING) AS KEY_SEQ,tc.CONSTRAINT_NAME AS KeyName,'Acme' AS basecatalogname,CASE WHEN tc.constraint_schema IS NULL OR tc.constraint_schema = '' THEN \"GoogleSpanner\" ELSE tc.constraint_schema END AS baseschemaname,tc.TABLE_NAME as basetablename,kc.COLUMN_NAME as columnname from `INFORMATION_SCHEMA`.TABLE_CONSTRAINTS tc INNER JOIN `INFORMATION_SCHEMA`.KEY_COLUMN_USAGE kc ON tc.CONSTRAINT_NAME = KC.CONSTRAINT_NAME WHERE tc.CONSTRAINT_TYPE = 'PRIMARY KEY'){0}",
                catalog, schema, table, null);
        final SpannerStatement statement = new SpannerStatement(connection, null);
        statement.setDirectQuery(true);
        statement.setSql(sql);
        final SpannerResultSet rs = executor.execute(statement);
        try {
            while (rs.next()) {
                // KEY_SEQ is parsed with 1 as the fallback when the text cannot be read as a
                // short.
                list.add(new PrimaryKeyInfo(StringUtils.parseShort((String) rs.getObject(0), (short) 1),
                        (String) rs.getObject(1), (String) rs.getObject(2), (String) rs.getObject(3),
                        (String) rs.getObject(4), (String) rs.getObject(5), null));
            }
        } finally {
            rs.close();
        }

        return list.toArray(new PrimaryKeyInfo[list.size()]);
    }

    @Override
    public ForeignKeyInfo[] getCrossReference(String catalog, String schema, String table,
            int direction) throws Exception {
        final ForeignKeyListBuilder foreignKeys = new ForeignKeyListBuilder();

        // The direction picks which side the table filter applies to: 1 filters the foreign-key
        // table, any other value the primary-key table.
        String tabNameKey = null;
        String schemaNameKey = null;
        if (direction == 1) {
            tabNameKey = "fktableName";
            schemaNameKey = "fkschemaName";
        } else {
            tabNameKey = "pktableName";
            schemaNameKey = "pkschemaName";
        }

        // Arguments are passed as column name and value pairs, so the filter matches the catalog,
        // the chosen schema column and the chosen table column.
        final String sql = QueryFormatter.format(
                ServerVersion.isPostgreSqlDialect(connection) ? ServerVersion.CrossReferenceQuery
                        : "SELECT * FROM (SELECT  CAST(`kcu`.position_in_unique_constraint AS STRING) AS KEY_SEQ,  'Acme' AS pkCatalogName,  CASE WHEN rc.constraint_schema IS NULL OR rc.constraint_schema = '' THEN \"GoogleSpanner\" ELSE rc.constraint_schema END AS pkschemaName,  ccu.table_name AS pktableName,  ccu.column_name AS pkcolumnName,  'Acme' AS fkCatalogName,  CASE WHEN rc.constraint_schema IS NULL OR rc.constraint_schema = '' THEN \"GoogleSpanner\" ELSE rc.constraint_schema END AS fkschemaName,  kcu.table_name AS fktableName,  kcu.column_name AS fkcolumnName,  tc.constraint_name AS pkName,  rc.constraint_name AS fkName, FROM  information_schema.referential_constraints rc  INNER JOIN  information_schema.constraint_column_usage ccu ON  rc.constraint_name = ccu.constraint_name INNER JOIN  information_schema.key_column_usage kcu ON  rc.constraint_name = kcu.constraint_name INNER JOIN  information_schema.COLUMNS c ON  ccu.table_name = c.table_name  AND ccu.column_name = c.column_name INNER JOIN  information_schema.table_constraints tc ON  kcu.table_name = tc.table_name  AND tc.constraint_type = 'PRIMARY KEY' WHERE  kcu.position_in_unique_constraint = c.ordinal_position){0}",
                "fkCatalogName", catalog, schemaNameKey, schema, tabNameKey, table, null);
        final SpannerStatement statement = new SpannerStatement(connection, null);
        statement.setDirectQuery(true);
        statement.setSql(sql);
        final SpannerResultSet rs = executor.execute(statement);
        try {
            while (rs.next()) {
                // The sequence falls back to 1 when it cannot be parsed. Columns 1-10 follow the
                // select order, and every key is reported as not deferrable.
                foreignKeys.add(new ForeignKeyInfo(StringUtils.parseShort((String) rs.getObject(0), (short) 1),
                        (String) rs.getObject(1), (String) rs.getObject(2), (String) rs.getObject(3),
                        (String) rs.getObject(4), (String) rs.getObject(5), (String) rs.getObject(6),
                        (String) rs.getObject(7), (String) rs.getObject(8), (String) rs.getObject(9),
                        (String) rs.getObject(10), DatabaseMetaData.importedKeyNotDeferrable, null));
            }
        } finally {
            rs.close();
        }

        return foreignKeys.build();
    }

    @Override
    public IndexInfo[] getIndexInfo(String catalog, String schema, String table) throws Exception {
        final IndexListBuilder indexes = new IndexListBuilder();
        // A column is marked primary when its index is named 'PRIMARY_KEY'. Ordinals are cast to
        // NUMERIC, and rows are sorted by that ordinal.
        final String sql = QueryFormatter.format(
                ServerVersion.isPostgreSqlDialect(connection)
                        ? "SELECT * FROM (SELECT 'Acme' AS basecatalogname,CASE WHEN ic.table_schema IS NULL OR ic.table_schema = '' THEN 'GoogleSpanner' ELSE ic.table_schema END AS baseschemaname,ic.table_name AS basetablename,ic.index_name AS indexname,ic.column_name AS columnname,CASE WHEN i.is_unique = 'YES' THEN TRUE ELSE FALSE END AS isunique,CASE WHEN ic.index_name = 'PRIMARY_KEY' THEN TRUE ELSE FALSE END AS isprimarykey,ic.index_type AS indextype,ic.column_ordering sortorder,CAST(ic.ordinal_position AS NUMERIC) AS indexordinal FROM information_schema.index_columns ic INNER JOIN information_schema.indexes i ON ic.table_name = i.table_name AND ic.index_name = i.index_name) metadata  {0} ORDER BY indexordinal ASC"
                        : "SELECT * FROM (SELECT 'Acme' AS basecatalogname,CASE WHEN ic.table_schema IS NULL OR ic.table_schema = '' THEN \"GoogleSpanner\" ELSE ic.table_schema END AS baseschemaname,ic.table_name AS basetablename,ic.index_name AS indexname,ic.column_name AS columnname,i.is_unique AS isunique,CASE WHEN ic.index_name = 'PRIMARY_KEY' THEN TRUE ELSE FALSE END AS isprimarykey,ic.index_type AS indextype,ic.column_ordering sortorder,CAST(ic.ordinal_position AS NUMERIC) AS indexordinal FROM information_schema.index_columns ic INNER JOIN information_schema.indexes i ON ic.table_name = i.table_name AND ic.index_name = i.index_name) {0} ORDER BY indexordinal ASC",
                catalog, schema, table, null);
        final SpannerStatement statement = new SpannerStatement(connection, null);
        statement.setDirectQuery(true);
        statement.setSql(sql);
        final SpannerResultSet rs = executor.execute(statement);
        try {
            while (rs.next()) {
                // Columns 5 and 6 are cast to Boolean and unboxed, so a null there throws. The
                // index type is always passed as 1, and the ordinal is read as BIGINT and narrowed
                // to int.
                indexes.add(new IndexInfo((String) rs.getObject(0), (String) rs.getObject(1), (String) rs.getObject(2),
                        (String) rs.getObject(3), (String) rs.getObject(4), ((Boolean) rs.getObject(5)).booleanValue(),
                        ((Boolean) rs.getObject(6)).booleanValue(), 1,
                        (String) rs.getObject(8), ((Long) rs.getObjectOrDefault(9, Types.BIGINT)).intValue(), null));
            }
        } finally {
            rs.close();
        }
        return indexes.build();
    }

    @Override
    public ProcedureInfo[] getProcedures(String catalog, String schemaPattern, String procedurePattern)
            throws Exception {
        // No procedures are listed; an empty array is always returned.
        return new ProcedureInfo[0];
    }

    @Override
    public ProcedureColumnInfo[] getProcedureColumns(String catalog, String schemaPattern, String procedurePattern)
            throws Exception {
        return new ProcedureColumnInfo[0];
    }

    @Override
    public StatementHandle createStatement(ProcedureCall call) throws Exception {
        return new SpannerStatement(connection, call);
    }

    @Override
    public StatementOutcome executeStatement(StatementHandle statement) throws Exception {
        StatementOutcome outcome = null;
        // With no delegate the method returns null.
        if (delegate != null)
            outcome = delegate.executeStatement(statement);

        return outcome;
    }

    @Override
    public SpannerResultSet executeQuery(StatementHandle statement, ExecutionOptions options, int batchIndex)
            throws Exception {
        ProcedureCall call = statement.getCall();
        // Stored-procedure calls are checked by name before running; calls that are not procedures
        // skip the check.
        if (call != null && call.getRoutine().isStoredProcedure()) {
            String procedureName = StringCodec.decode(call.getRoutine());
            // The OAuth procedures are accepted without looking them up
            if (!StringUtils.contains(
                    new String[] { "GetOAuthAuthorizationURL", "GetOAuthAccessToken", "RefreshOAuthAccessToken" },
                    procedureName, true)) {

                // A name not found in the connection's current catalog and schema is rejected with
                // an error.
                if (connection.findProcedure(connection.getCatalog(), connection.getSchema(), procedureName)
                        .containsName(procedureName))
                    ;
                else {
                    throw Messages.exception("CoreException", "<{0}> is not a valid stored procedure.",
                            new Object[] { procedureName });
                }
            }
        }
        // Options are set before execution so that this run uses them.
        statement.setOptions(options);
        return executor.execute((SpannerStatement) statement);
    }

    @Override
    public void releaseStatement(StatementHandle statement) throws Exception {

    }

    @Override
    public void probeConnection() throws Exception {
        final SpannerStatement statement = new SpannerStatement(connection, null);
        // A trivial query shows the connection is usable; a failure propagates as an exception.
        statement.setSql("SELECT 1");
        executor.execute(statement);
    }

    @Override
    public DdlExecutor getDdlExecutor() {
        return new DdlExecutor(executor);
    }
}
