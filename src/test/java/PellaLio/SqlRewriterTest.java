package PellaLio;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import standin.SpannerStandIn;

/** SqlRewriter's jobs: GoogleSpannerDialect and ColumnValueSubstituter on parsed statements. */
class SqlRewriterTest {

    /** The printed SQL, then each parameter as TYPE:value. */
    static String print(SqlPrinter p) {
        StringBuilder b = new StringBuilder(p.getSql());
        for (SqlValue v : p.getParameters()) {
            b.append(' ').append(v.getValue().getType()).append(':').append(v.getObject());
        }
        return b.toString();
    }

    static String rewrite(GoogleSpannerDialect d, String sql) throws Exception {
        return print(d.print(SqlParser.parse(sql)));
    }

    /** Runs the SQL on the stand-in with the values as $1, $2...; the first column of the answer. */
    static List<Object> run(SpannerStandIn s, String sql, List<SqlValue> params) throws Exception {
        QueryRequest r = new QueryRequest(new SpannerConnection("Server=http://127.0.0.1:" + s.port()
                + "/;ProjectId=p;InstanceId=i;Database=rewriter7;OAuthAccessToken=t"), sql);
        for (int i = 0; i < params.size(); i++) {
            r.getParameters().put("p" + (i + 1), params.get(i).getObject());
        }
        ResultStream rs = new SpannerRpcClient(r.getConnection()).execute(r);
        List<Object> values = new ArrayList<>();
        while (rs.next()) {
            values.add(rs.getValue(0));
        }
        return values;
    }

    @Test
    void spannerDialectOutputRunsOnPostgresSpanner() throws Exception {
        SpannerStandIn s = SpannerStandIn.start("127.0.0.1:5432", "postgres", "postgres", "rewriter7");
        try {
            run(s, "DROP TABLE IF EXISTS t7", List.of());
            run(s, "CREATE TABLE t7 (id int8 PRIMARY KEY, name varchar, ts timestamptz)", List.of());
            run(s, "INSERT INTO t7 VALUES (7, 'ann', '2024-01-02 03:04:05+00')", List.of());
            GoogleSpannerDialect d = new GoogleSpannerDialect();
            SelectQuery q = (SelectQuery) SqlParser.parse(
                    "SELECT name AS n FROM GoogleSpanner.t7 WHERE '7' = id AND ts < '2024-01-02 05:00:00+01:00' AND n = 'ann'");
            d.setColumnAliases(new NodeList<>(List.of((NamedExpression) q.getSelectItems().get(0).getExpression())));
            d.setMetadata(new TableMetadata(new ColumnInfo("ID", Types.BIGINT), new ColumnInfo("ts", Types.TIMESTAMP)));
            SqlPrinter p = d.print(q);
            assertEquals("SELECT name AS n FROM t7 WHERE $1 = id AND ts < $2 AND name = $3 NUMBER:7"
                    + " DATETIME:2024-01-02T04:00:00.000000Z STRING:ann", print(p));
            assertEquals(List.of("ann"), run(s, p.getSql(), p.getParameters()));
        } finally {
            s.close();
        }
    }

    @Test
    void tablesLoseCatalogAndSpannerSchemaThroughJoinsDerivedTablesAndUnions() throws Exception {
        assertEquals("SELECT t.a, o.b FROM Users AS t INNER JOIN other.Orders AS o ON t.id = o.uid,"
                + " (SELECT x FROM T) AS s UNION SELECT y FROM U",
                rewrite(new GoogleSpannerDialect(), "SELECT t.a, o.b FROM c.googlespanner.Users t JOIN c.other.Orders o"
                        + " ON t.id = o.uid, (SELECT x FROM GoogleSpanner.T) s UNION SELECT y FROM c.GoogleSpanner.U"));
    }

    @Test
    void comparedValuesTakeTheColumnTypeOnEitherSideOrStayAsWritten() throws Exception {
        GoogleSpannerDialect d = new GoogleSpannerDialect();
        d.setMetadata(new TableMetadata(new ColumnInfo("n", Types.INTEGER), new ColumnInfo("ok", Types.BOOLEAN),
                new ColumnInfo("ts", Types.TIMESTAMP), new ColumnInfo("s", Types.VARCHAR)));
        assertEquals("SELECT * FROM T WHERE $1 = ok AND ts >= $2 AND n = $3 AND s = $4 AND other = $5 AND n = ok"
                + " BOOLEAN:true DATETIME:2024-03-04T00:00:00.000000Z STRING:abc STRING:5 STRING:6",
                rewrite(d, "SELECT * FROM T WHERE 'true' = ok AND ts >= '2024-03-04' AND n = 'abc' AND s = '5'"
                        + " AND other = '6' AND n = ok"));
    }

    @Test
    void definitionsTakeSpannerTypesAndKeyChangesFail() throws Exception {
        GoogleSpannerDialect d = new GoogleSpannerDialect();
        assertEquals("CREATE TABLE T (id INT64 NOT NULL, p NUMERIC, f FLOAT64, s STRING(20), m STRING(MAX), b BOOL,"
                + " d DATE, t TIMESTAMP, v BYTES(10), PRIMARY KEY (id))",
                rewrite(d, "CREATE TABLE GoogleSpanner.T (id INTEGER NOT NULL, p DECIMAL(10, 2), f DOUBLE(8),"
                        + " s VARCHAR(20), m VARCHAR(MAX), b BIT, d DATE, t DATETIME, v VARBINARY(10), PRIMARY KEY (id))"));
        assertEquals("ALTER TABLE T ADD COLUMN c NUMERIC", rewrite(d, "ALTER TABLE c.GoogleSpanner.T ADD COLUMN c NUMERIC(5, 1)"));
        assertEquals("ALTER TABLE T ADD CONSTRAINT fk FOREIGN KEY (a) REFERENCES P (id)",
                rewrite(d, "ALTER TABLE GoogleSpanner.T ADD CONSTRAINT fk FOREIGN KEY (a) REFERENCES c.GoogleSpanner.P (id)"));
        assertEquals("Rename column operation is not supported on GoogleSpanner Dialect.",
                assertThrows(OptionException.class, () -> rewrite(d, "ALTER TABLE T RENAME COLUMN a TO b")).getMessage());
        for (String key : new String[] { "PRIMARY KEY (a)", "UNIQUE (a)" }) {
            assertTrue(assertThrows(OptionException.class, () -> rewrite(d, "ALTER TABLE T ADD " + key))
                    .getMessage().startsWith("The keys of a table can't change"));
        }
    }

    @Test
    void substituterPutsAssignedValuesForQualifiedReferencesOnly() throws Exception {
        InsertStatement ins = (InsertStatement) SqlParser.parse("INSERT INTO orders (id, name) VALUES (7, 'bob')");
        ColumnValueSubstituter s = new ColumnValueSubstituter(ins);
        SqlStatement st = SqlParser.parse("SELECT id FROM orders o WHERE orders.id > 1 AND UPPER(ORDERS.NAME) = name");
        s.rewriteStatement(st);
        SqlPrinter p = SqlPrinter.create(null);
        p.print(st);
        assertEquals("SELECT id FROM orders AS o WHERE ? > ? AND UPPER(?) = name NUMBER:7 NUMBER:1 STRING:bob", print(p));
        assertTrue(s.allMatched());
        s = new ColumnValueSubstituter(ins);
        s.rewriteStatement(SqlParser.parse("SELECT id FROM orders WHERE orders.id = 1 AND name = 'x'"));
        assertFalse(s.allMatched());
    }
}
