package PellaLio;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigDecimal;
import java.sql.*;
import java.sql.Date;
import java.util.*;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.google.protobuf.ListValue;
import com.google.protobuf.Value;
import com.google.spanner.v1.Type;
import com.google.spanner.v1.TypeCode;

import standin.SpannerStandIn;

/** The driver's path to Spanner, run from connection strings against the stand-in. */
class SpannerDriverTest {
    static SpannerStandIn standIn;
    static String base;

    @BeforeAll
    static void start() throws Exception {
        standIn = SpannerStandIn.start("127.0.0.1:5432", "postgres", "postgres", "driver10");
        base = "Server=http://127.0.0.1:" + standIn.port() + "/;ProjectId=p;InstanceId=i;Database=driver10;OAuthAccessToken=t;";
    }

    @AfterAll
    static void stop() {
        standIn.close();
    }

    static ResultStream run(String options, String sql, Object... params) throws Exception {
        QueryRequest request = new QueryRequest(new SpannerConnection(base + options), sql);
        for (int i = 0; i < params.length; i++)
            request.getParameters().put("p" + (i + 1), params[i]);
        return new SpannerRpcClient(request.getConnection()).execute(request);
    }

    static List<Object> column(ResultStream rs) throws Exception {
        List<Object> values = new ArrayList<>();
        while (rs.next())
            values.add(rs.getValue(0));
        return values;
    }

    @Test
    void queryGivesTypedValuesAndJoinsChunks() throws Exception {
        ResultStream rs = run("", "SELECT $1::int8 AS i, 1.5::float8, true, 'x', '\\x0102'::bytea, DATE '2024-01-15',"
                + " TIMESTAMPTZ '2024-01-15 10:20:30.5Z', 12.50::numeric, ARRAY[1,2], NULL::text, repeat('ab', 40000)", 42L);
        assertTrue(rs.next());
        List<Object> row = new ArrayList<>();
        for (int i = 0; i < rs.getColumnCount(); i++)
            row.add(rs.getValue(i));
        assertArrayEquals(new byte[] {1, 2}, (byte[]) row.set(4, null));
        assertEquals(Arrays.asList(42L, 1.5, true, "x", null, Date.valueOf("2024-01-15"), Timestamp.valueOf("2024-01-15 10:20:30.5"),
                new BigDecimal("12.50"), "[1,2]", null, "ab".repeat(40000)), row);
        assertEquals("i", rs.getColumnName(0));
        assertFalse(rs.next());
        assertEquals("ARRAY<INT64>", SpannerValueMerger.getTypeNameOf(true,
                Type.newBuilder().setCode(TypeCode.ARRAY).setArrayElementType(Type.newBuilder().setCode(TypeCode.INT64)).build()));
    }

    @Test
    void listChunksJoinAtTheirBoundaryOnly() throws Exception {
        Value a = Value.newBuilder().setStringValue("a").build(), one = Value.newBuilder().setNumberValue(1).build();
        SpannerValueMerger list = new SpannerValueMerger(listOf(one, a));
        list.appendChunk(new SpannerValueMerger(listOf(a, one)));
        assertEquals("[1.0,aa,1.0]", list.getFormatted(Types.VARCHAR, Types.VARCHAR, 0));
        assertThrows(DriverException.class, () -> new SpannerValueMerger(a).appendChunk(list));
    }

    static Value listOf(Value... values) {
        return Value.newBuilder().setListValue(ListValue.newBuilder().addAllValues(List.of(values))).build();
    }

    @Test
    void ddlAndDmlAreAppliedAndTheirErrorsReachTheCaller() throws Exception {
        run("", "DROP TABLE IF EXISTS t10");
        assertEquals(List.of(0L), column(run("", "CREATE TABLE t10 (id int8 PRIMARY KEY)")));
        OptionException e = assertThrows(OptionException.class, () -> run("", "CREATE TABLE t10 (id int8)"));
        assertTrue(e.getMessage().contains("already exists"), e.getMessage());
        assertEquals(List.of(10L), column(run("", "INSERT INTO t10 SELECT generate_series(1, 10)")));
        e = assertThrows(OptionException.class, () -> run("", "INSERT INTO t10 VALUES (1)"));
        assertTrue(e.getMessage().contains("duplicate key"), e.getMessage());
        run("", "DROP TABLE IF EXISTS t10d");
        run("", "CREATE TABLE t10d (id int8 UNIQUE DEFERRABLE INITIALLY DEFERRED)");
        e = assertThrows(OptionException.class, () -> run("", "INSERT INTO t10d VALUES (1), (1)"));
        assertTrue(e.getMessage().contains("duplicate key"), e.getMessage());

        List<Integer> logged = new ArrayList<>();
        List<Object> ids = column(run("QueryPartitionMode=enabled;DataBoostEnabled=true", "SELECT id FROM t10"));
        assertEquals(10, ids.size());
        assertEquals(10, new TreeSet<>(ids).size());
        QueryRequest request = new QueryRequest(new SpannerConnection(base + "QueryPartitionMode=adaptive"), "SELECT id FROM t10 ORDER BY id");
        request.getConnection().setLogger((level, code, message) -> logged.add(level));
        assertEquals(10L, column(new SpannerRpcClient(request.getConnection()).execute(request)).get(9));
        assertTrue(logged.contains(3));
        e = assertThrows(OptionException.class, () -> run("QueryPartitionMode=enabled", "SELECT id FROM t10 ORDER BY id"));
        assertTrue(e.getMessage().contains("root partitionable"));
        e = assertThrows(OptionException.class, () -> run("DataBoostEnabled=true", "SELECT 1"));
        assertEquals("Query partition must be enabled to execute requests with Spanner Data Boost.", e.getMessage());
    }

    @Test
    void requestHelperBuildsUrlAndHeaders() throws Exception {
        SpannerConnection c = new SpannerConnection("projectid=p;InstanceId=i;Database=d;OAuthAccessToken=tok;Timeout=60");
        assertEquals("https://spanner.googleapis.com/m", SpannerRequestHelper.buildUrl(c, "m"));
        assertEquals("http://h:1/m", SpannerRequestHelper.buildUrl(new SpannerConnection("Server=http://h:1/"), "m"));
        RequestSettings r = SpannerRequestHelper.buildRequestHeaders(c);
        assertEquals("60S", r.getHeaders().get("grpc-timeout"));
        assertEquals("Bearer tok", r.getHeaders().get("authorization"));
        assertEquals("projects/p/instances/i/databases/d", r.getHeaders().get("google-cloud-resource-prefix"));
        DriverException e = assertThrows(DriverException.class,
                () -> SpannerRequestHelper.buildRequestHeaders(new SpannerConnection("ProjectId=p;InstanceId=i;Database=d")));
        assertEquals("Auth token required.", e.getMessage());
        for (String key : new String[] {"ProjectId", "InstanceId", "database"}) {
            e = assertThrows(DriverException.class, () -> SpannerRequestHelper.buildDatabasePath(
                    new SpannerConnection("ProjectId=p;InstanceId=i;Database=d;" + key + "=")));
            assertEquals("The connection property '" + key + "' must be specified.", e.getMessage());
        }
        assertEquals("14", assertThrows(OptionException.class, () -> run("Server=http://127.0.0.1:1", "SELECT 1")).getCode());
    }

    @Test
    void certStoreTypesAreRewrittenAndApplied() throws Exception {
        for (String[] c : new String[][] {{"GOOGLEJSON", "PEMKEY_FILE", "true"}, {"googlejsonblob", "PEMKEY_BLOB", "true"},
                {"PFXFILE", "PFXFILE", null}}) {
            SpannerConnection connection = new SpannerConnection("JWT_Cert_Store_Type=" + c[0]);
            Authenticator authenticator = new Authenticator();
            GoogleAuthSettings.fixCertStoreType(connection, authenticator);
            assertEquals(c[1], authenticator.getProperties().get("jwt_cert_store_type"));
            assertEquals(c[2], connection.getProperty("USE_GOOGLE_JSON_KEY"));
        }
    }
}
