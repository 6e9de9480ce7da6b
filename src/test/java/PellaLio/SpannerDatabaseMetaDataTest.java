package PellaLio;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.*;
import java.util.*;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.SpannerStandIn;

/** The Spanner provider's jobs against the stand-in, on a database of two tables, a foreign key and an index. */
class SpannerDatabaseMetaDataTest {
    static SpannerStandIn standIn;
    static String base;
    static SpannerDatabaseMetaData provider;

    @BeforeAll
    static void start() throws Exception {
        standIn = SpannerStandIn.start("127.0.0.1:5432", "postgres", "postgres", "provider11");
        base = "Server=http://127.0.0.1:" + standIn.port() + "/;ProjectId=p;InstanceId=i;OAuthAccessToken=t;Database=";
        SpannerConnection c = new SpannerConnection(base + "provider11");
        for (String ddl : new String[] { "DROP TABLE IF EXISTS child, parent",
                "CREATE TABLE parent (id bigint PRIMARY KEY, name varchar(20) NOT NULL)",
                "CREATE TABLE child (id bigint PRIMARY KEY, parent_id bigint REFERENCES parent (id), note text)",
                "CREATE INDEX child_note ON child (note)", "INSERT INTO parent VALUES (1, 'one'), (2, 'two')" })
            new SpannerRpcClient(c).execute(new QueryRequest(c, ddl));
        provider = new SpannerDatabaseMetaData(c, null);
    }

    @AfterAll
    static void stop() {
        standIn.close();
    }

    @Test
    void listingsComeFromTheInformationSchema() throws Exception {
        assertEquals("GoogleSpanner", provider.getCatalogs()[0].name);
        assertEquals("GoogleSpanner", provider.getSchemas(null)[0].schema);
        TableInfo[] tables = provider.getTables(null, "GoogleSpanner", "par%", null);
        assertEquals(1, tables.length);
        assertEquals("parent TABLE", tables[0].name + " " + tables[0].type);
        ColumnInfo[] columns = provider.getColumns(null, null, "parent", null);
        assertEquals("0 id BIGINT key not null", describe(columns[0]));
        assertEquals("1 name VARCHAR not null", describe(columns[1]));
        assertEquals(Types.VARCHAR, provider.getColumns(null, null, "child", null)[2].getSqlType());
        PrimaryKeyInfo[] keys = provider.getPrimaryKeys(null, null, "child");
        assertEquals("child_pkey id 1", keys[0].keyName + " " + keys[0].column + " " + keys[0].keySeq);
        for (ForeignKeyInfo fk : new ForeignKeyInfo[] { provider.getCrossReference(null, null, "child", 1)[0],
                provider.getCrossReference(null, null, "parent", 0)[0] })
            assertEquals("parent.id <- child.parent_id 1", fk.pkTable + "." + fk.pkColumn + " <- " + fk.fkTable + "."
                    + fk.fkColumn + " " + fk.keySeq);
        assertEquals(0, provider.getCrossReference(null, null, "parent", 1).length);
        Set<String> indexes = new TreeSet<>();
        for (IndexInfo i : provider.getIndexInfo(null, null, "child"))
            indexes.add(i.indexName + " " + i.column + " " + i.unique + " " + i.primaryKey + " " + i.sortOrder + " " + i.ordinal);
        assertEquals(Set.of("PRIMARY_KEY id true true ASC 1", "child_note note false false ASC 1"), indexes);
    }

    static String describe(ColumnInfo c) {
        return c.ordinal + " " + c.getName() + " " + JDBCType.valueOf(c.getSqlType()) + (c.key ? " key" : "")
                + (c.nullable ? "" : " not null");
    }

    @Test
    void queryIsRewrittenAndRun() throws Exception {
        SpannerStatement st = (SpannerStatement) provider.createStatement(null);
        st.setSql("SELECT name FROM GoogleSpanner.parent WHERE id = 2");
        SpannerResultSet rs = provider.executeQuery(st, new ExecutionOptions(), 0);
        assertTrue(rs.next());
        assertEquals("two", rs.getObject(0));
        assertFalse(rs.next());

        // DML is rewritten too: its values travel as parameters and it is committed
        st.setSql("INSERT INTO GoogleSpanner.parent (id, name) VALUES (3, 'three')");
        SpannerResultSet count = provider.executeQuery(st, null, 0);
        assertTrue(count.next());
        assertEquals(1L, count.getObject(0));
        st.setSql("SELECT name FROM GoogleSpanner.parent WHERE id = 3");
        rs = provider.executeQuery(st, null, 0);
        assertTrue(rs.next());
        assertEquals("three", rs.getObject(0));
    }

    @Test
    void alterTableAddsAndAltersColumnsUnlessTheProviderLacksAlter() throws Exception {
        AlterTableDdlStatement alter = new AlterTableDdlStatement();
        alter.provider = provider;
        alter.tableName = "child";
        ColumnDataType nick = new ColumnDataType("nick", "VARCHAR"), wider = new ColumnDataType("nick", "VARCHAR");
        nick.precision = "20";
        wider.precision = "50";
        wider.notNull = true;
        // the stand-in runs the Spanner DDL that GoogleSpannerDialect writes; two columns go in one ADD
        for (AlterTableAction action : List.of(new AddColumnsAction(new NodeList<>(List.of(new ColumnDataType("flag",
                "boolean"), new ColumnDataType("score", "BIGINT"))), false, true), new AddColumnsAction(new NodeList<>(
                List.of(nick)), true, false), new AlterTableAction(AlterActionType.ALTER_COLUMN, new NodeList<>(List.of(wider))))) {
            alter.alterations = action;
            alter.execute();
        }
        ColumnInfo[] columns = provider.getColumns(null, null, "child", null);
        assertEquals("3 flag BOOLEAN|4 score BIGINT|5 nick VARCHAR not null", describe(columns[3]) + "|"
                + describe(columns[4]) + "|" + describe(columns[5]));
        alter.enforceCapabilities = true;
        alter.provider = new SpannerDatabaseMetaData(new SpannerConnection(base + "provider11"), null) {
            @Override
            public boolean supports(int operation) {
                return operation != 1;
            }
        };
        assertEquals("The provider does not allow the \"ALTER\" operation.",
                assertThrows(OptionException.class, alter::execute).getMessage());
    }

    @Test
    void procedureCallsPassOnlyTheOAuthNames() throws Exception {
        for (String name : new String[] { "GetOAuthAuthorizationURL", "getoauthaccesstoken", "RefreshOAuthAccessToken" }) {
            SpannerStatement call = (SpannerStatement) provider.createStatement(new ProcedureCall(new ProcedureInfo(null, null, name, true)));
            call.setSql("SELECT 1");
            assertTrue(provider.executeQuery(call, null, 0).next());
        }
        StatementHandle other = provider.createStatement(new ProcedureCall(new ProcedureInfo(null, null, "DropAll", true)));
        assertEquals("<DropAll> is not a valid stored procedure.",
                assertThrows(OptionException.class, () -> provider.executeQuery(other, null, 0)).getMessage());
    }

    @Test
    void probeFailsOnAWrongDatabase() throws Exception {
        provider.probeConnection();
        assertThrows(OptionException.class,
                () -> new SpannerDatabaseMetaData(new SpannerConnection(base + "nosuchdb"), null).probeConnection());
    }

    @Test
    void filterValuesTravelAsParameters() throws Exception {
        String sql = QueryFormatter.format("SELECT * FROM t {0}", null, "s", "t%", new String[] { "TABLE", "VIEW" });
        assertEquals("SELECT * FROM t WHERE baseschemaname LIKE $1 AND basetablename LIKE $2 AND tabletype IN ($3, $4)", sql);
        SpannerStatement st = new SpannerStatement(null, null);
        st.setSql(sql);
        assertEquals(List.of("s", "t%", "TABLE", "VIEW"), st.getParameters());
        st.setSql("SELECT * FROM t WHERE baseschemaname LIKE $1");
        assertEquals(List.of(), st.getParameters());
        assertEquals(0, provider.getTables(null, null, "parent' OR '1'='1", null).length);
        assertEquals(0, provider.getTables(null, null, "parent", new String[] { "VIEW" }).length);
    }
}
