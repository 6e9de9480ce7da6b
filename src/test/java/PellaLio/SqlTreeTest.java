package PellaLio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;

class SqlTreeTest {

    private static SqlPrinter print(String sql, SqlSyntax syntax, FunctionRewriter rewriter) throws Exception {
        SqlPrinter p = SqlPrinter.create(null);
        if (syntax != null) {
            p.setSyntax(syntax);
        }
        if (rewriter != null) {
            p.addFunctionRewriter(rewriter);
        }
        p.print(SqlParser.parse(sql));
        return p;
    }

    private static List<Object> values(SqlPrinter p) {
        List<Object> l = new ArrayList<Object>();
        for (SqlValue v : p.getParameters()) {
            l.add(v.getObject());
        }
        return l;
    }

    @Test
    void valuesPrintAsParametersInTheSyntaxFormat() throws Exception {
        String sql = "SELECT a FROM GoogleSpanner.t WHERE b = 1.50 AND c = :name AND d = ? AND e = NULL";
        SqlPrinter p = print(sql, new SqlSyntax("`", "`", "@p{0}"), null);
        assertEquals("SELECT a FROM GoogleSpanner.t WHERE b = @p1 AND c = @pname AND d = @p3 AND e = NULL", p.getSql());
        assertEquals(new BigDecimal("1.50"), p.getParameters().get(0).getObject());
        assertEquals(":name", p.getParameters().get(1).getName());
        assertEquals(2, p.getParameters().get(0).getScale());
        assertEquals(-99, p.getParameters().get(2).getScale());
        assertEquals("SELECT a FROM GoogleSpanner.t WHERE b = ? AND c = ? AND d = ? AND e = NULL",
                print(sql, null, null).getSql());
    }

    @Test
    void sqliteDialectAltersOneAddedColumnOnly() throws Exception {
        SqliteDialect d = new SqliteDialect();
        SqlStatement st = SqlParser.parse("ALTER TABLE t ADD COLUMN c INT NOT NULL", d);
        assertInstanceOf(AddColumnsAction.class, ((AlterTableStatement) st).getAction());
        assertEquals("ALTER TABLE t ADD c INT NOT NULL", d.statementSql(st));
        assertEquals("The Sqlite does not support alter column action.",
                assertThrows(DriverException.class, () -> SqlParser.parse("ALTER TABLE t ALTER COLUMN c INT", d)).getMessage());
        assertEquals("The Sqlite does not support drop column action.",
                assertThrows(DriverException.class, () -> SqlParser.parse("ALTER TABLE t DROP c", d)).getMessage());
        NodeList<ColumnDataType> cols = new NodeList<ColumnDataType>(List.of(new ColumnDataType("a", "INT"), new ColumnDataType("b", "INT")));
        AddColumnsAction two = new AddColumnsAction(cols, false, true);
        assertEquals("Add column action must have one column definition.",
                assertThrows(DriverException.class, () -> d.alterTableSql(two)).getMessage());
        assertEquals("\"a\"\"b\"", d.quoteName("a\"b", "\"", "\""));
        assertEquals("[a]", d.quoteName("a", "[", "]"));
        SelectItem neg = ((SelectQuery) SqlParser.parse("SELECT -(-x) FROM t", d)).getSelectItems().get(0);
        assertEquals("-(-x)", d.expressionSql(neg.getExpression()));
    }

    @Test
    void defaultDialectIsUsedWhenNoneIsNamed() throws Exception {
        DefaultSqlDialect d = new DefaultSqlDialect();
        assertEquals(DialectBase.DEFAULT, d.getSyntax());
        String sql = "ALTER TABLE s.t ADD COLUMN \"my col\" VARCHAR(10) NOT NULL";
        assertEquals(sql, d.statementSql(SqlParser.parse(sql)));
        assertEquals(sql, print(sql, null, null).getSql());
    }

    @Test
    void currentTimeRewriterReplacesArgumentlessCalls() throws Exception {
        SqlPrinter p = print("SELECT CURTIME() AS t, current_time, CURTIME(1) FROM x", null, new CurrentTimeRewriter());
        assertEquals("SELECT DATE_FORMAT(CURRENT_TIMESTAMP, ?) AS t, DATE_FORMAT(CURRENT_TIMESTAMP, ?), CURTIME(?) FROM x",
                p.getSql());
        assertEquals(List.of("%H:%i:%s", "%H:%i:%s", new BigDecimal(1)), values(p));
    }

    @Test
    void syntaxErrorNamesTheToken() {
        String[][] cases = {
            { "SELECT FROM t", "Syntax error at \"FROM\" (position 8)." },
            { "SELECT a FROM t WHERE", "Syntax error at \"end of statement\" (position 22)." },
            { "SELECT a b c FROM t", "Syntax error at \"c\" (position 12)." },
            { "UPDATE t SET a = 1", "Syntax error at \"UPDATE\" (position 1)." },
            { "SELECT 'abc FROM t", "Syntax error at \"'abc FROM t\" (position 8)." },
            { "ALTER TABLE t ADD PRIMARY (a)", "Syntax error at \"(\" (position 27)." },
        };
        for (String[] c : cases) {
            assertEquals(c[1], assertThrows(OptionException.class, () -> SqlParser.parse(c[0])).getMessage(), c[0]);
        }
    }

    @Test
    void printerKeepsPrecedenceJoinsAndStatementShapes() throws Exception {
        String[][] cases = {
            { "select a, (a or b) and not c = -1, -(-x) from t where (a like 'x%' or not (b <> -c))",
                "SELECT a, (a OR b) AND NOT c = ?, -(-x) FROM t WHERE a LIKE ? OR NOT b <> -c" },
            { "SELECT * FROM a x LEFT OUTER JOIN b ON x.id = b.id JOIN c ON b.k = c.k, d",
                "SELECT * FROM a AS x LEFT JOIN b ON x.id = b.id INNER JOIN c ON b.k = c.k, d" },
            { "SELECT k, COUNT(DISTINCT v) n FROM (SELECT k, v FROM t) s GROUP BY k HAVING COUNT(*) > 1 ORDER BY k DESC, v",
                "SELECT k, COUNT(DISTINCT v) AS n FROM (SELECT k, v FROM t) AS s GROUP BY k HAVING COUNT(*) > ? ORDER BY k DESC, v" },
            { "(SELECT a FROM t ORDER BY a) UNION ALL (SELECT b FROM u UNION SELECT c FROM v)",
                "(SELECT a FROM t ORDER BY a) UNION ALL (SELECT b FROM u UNION SELECT c FROM v)" },
            { "INSERT INTO t (a, \"order\") VALUES (NULL, 'x'), (2, TRUE)",
                "INSERT INTO t (a, \"order\") VALUES (NULL, ?), (?, ?)" },
            { "CREATE TABLE t (id INT64 NOT NULL PRIMARY KEY, s STRING(MAX), n NUMERIC(10, 2), "
                + "CONSTRAINT fk FOREIGN KEY (id) REFERENCES u (uid), UNIQUE (s))", null },
            { "ALTER TABLE t ADD CONSTRAINT fk FOREIGN KEY (a, b) REFERENCES u (c, d)", null },
            { "ALTER TABLE t RENAME COLUMN a TO b", null },
        };
        for (String[] c : cases) {
            assertEquals(c[1] == null ? c[0] : c[1], print(c[0], null, null).getSql(), c[0]);
        }
        assertEquals(List.of("x", new BigDecimal(2), true), values(print(cases[4][0], null, null)));
    }
}
