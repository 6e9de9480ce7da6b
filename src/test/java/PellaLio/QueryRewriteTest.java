package PellaLio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * HavingPushdown, TableNameQualifier with ExceptionCollectingVisitor, AvgFunction and
 * NextQuartersDate on parsed statements.
 */
class QueryRewriteTest {

    private static String print(Object node) throws Exception {
        SqlPrinter p = SqlPrinter.create(null);
        if (node instanceof SqlStatement) {
            p.print((SqlStatement) node);
        } else {
            p.print((SqlExpression) node);
        }
        List<String> values = new ArrayList<String>();
        for (SqlValue v : p.getParameters()) {
            values.add(v.getStringValue());
        }
        return p.getSql() + " " + values;
    }

    private static Query pushdown(String sql) throws Exception {
        return new HavingPushdown(new QueryContext((QueryNode) SqlParser.parse(sql))).rewrite(new RewriteOptions());
    }

    @Test
    void havingBecomesTheWhereOfAnOuterSelect() throws Exception {
        assertEquals("SELECT t.a, t.s FROM (SELECT t.a, SUM(t.b) AS s, COUNT(*) AS c3 FROM (SELECT a, b FROM x) AS t"
                + " WHERE t.a > ? GROUP BY t.a) AS t WHERE t.s > ? AND t.c3 > ? [1, 10, 2]",
                print(pushdown("SELECT t.a, SUM(t.b) AS s FROM (SELECT a, b FROM x) t WHERE t.a > 1 GROUP BY t.a"
                        + " HAVING SUM(t.b) > 10 AND COUNT(*) > 2")));
    }

    @Test
    void havingPushdownShapesAndSubstitutions() throws Exception {
        assertNull(pushdown("SELECT a FROM x GROUP BY a HAVING COUNT(*) > 1"));
        assertNull(pushdown("SELECT t.a FROM (SELECT a FROM x) t, y GROUP BY t.a HAVING COUNT(*) > 1"));
        SelectQuery q = (SelectQuery) SqlParser.parse(
                "SELECT t.a, SUM(t.b) AS s FROM (SELECT a, b FROM x) t GROUP BY t.a HAVING s > 10 OR MAX(t.b) < 5");
        QueryContext context = new QueryContext(q);
        NodeList<SelectItem> inner = new NodeList<SelectItem>(q.getSelectItems());
        NodeList<SelectItem> added = new NodeList<SelectItem>();
        Hashtable<String, String> names = new Hashtable<String, String>();
        names.put("s", "total");
        TableRef d = new TableRef(q, null, "d");
        assertNull(HavingPushdown.pushDownHaving(context, null, d, new NodeList<SelectItem>(), inner, names, added));
        Condition c = HavingPushdown.pushDownHaving(context, q.getHaving(), d, new NodeList<SelectItem>(), inner, names, added);
        assertEquals("d.total > ? OR d.c3 < ? [10, 5]", print(c));
        assertEquals("MAX(t.b) []", print(added.get(0).getExpression()));
        assertEquals(1, added.size());
    }

    @Test
    void qualifierGivesUnqualifiedTablesTheDefaults() throws Exception {
        SqlStatement st = SqlParser.parse("SELECT * FROM a JOIN s2.b ON a.x = b.x JOIN (SELECT * FROM c) e ON a.x = e.x"
                + " JOIN f ON a.x = f.x UNION SELECT * FROM c1.s1.h");
        List<Exception> errors = new ArrayList<Exception>();
        new TableNameQualifier(null, errors).qualifyNode((QueryNode) st, new DefaultNames("cat", "sch"));
        assertEquals("SELECT * FROM cat.sch.a INNER JOIN cat.s2.b ON a.x = b.x INNER JOIN (SELECT * FROM cat.sch.c)"
                + " AS e ON a.x = e.x INNER JOIN cat.sch.f ON a.x = f.x UNION SELECT * FROM c1.s1.h []", print(st));
        assertEquals(0, errors.size());
    }

    @Test
    void qualifierBranchesAndCollectedErrors() throws Exception {
        List<Exception> errors = new ArrayList<Exception>();
        TableNameQualifier qualifier = new TableNameQualifier(null, errors);
        DefaultNames names = new DefaultNames("cat", "sch");
        SelectQuery lateral = (SelectQuery) SqlParser.parse("SELECT * FROM (SELECT * FROM f) g");
        lateral.getFrom().setLateral(true);
        qualifier.qualifyNode(lateral, names);
        assertEquals("SELECT * FROM (SELECT * FROM f) AS g []", print(lateral));
        for (SubqueryTable t : new SubqueryTable[] { new SubqueryTable(new TableRef(null, "t"), select("u")),
                new FunctionTable(new TableRef(null, "t"), select("u")),
                new ValuesTable(new TableRef(null, "t"), select("u")) }) {
            qualifier.qualifyNode(t, names);
            assertEquals("cat.sch", t.getFrom().getCatalog() + "." + t.getFrom().getSchema());
            assertEquals("SELECT * FROM cat.sch.u []", print(t.getQuery()));
        }
        SqlStatement st = SqlParser.parse("SELECT * FROM a JOIN b ON a.x = b.x JOIN (SELECT 1) ON a.x = 1");
        qualifier.qualifyNode((QueryNode) st, null);
        assertEquals("SELECT * FROM a INNER JOIN b ON a.x = b.x INNER JOIN (SELECT ?) ON a.x = ? [1, 1]", print(st));
        assertEquals(1, errors.size());
        assertEquals("A table reference has no name or alias.", errors.get(0).getMessage());
        // a range's failing endpoints are collected too
        ReferenceNode noName = () -> new TableRef(null, null);
        new ExceptionCollectingVisitor(qualifier, errors, names).visitCell(new RangeCell() {
            public Object getStart() { return noName; }
            public Object getEnd() { return noName; }
        });
        assertEquals(3, errors.size());
    }

    private static Query select(String table) throws Exception {
        return (Query) SqlParser.parse("SELECT * FROM " + table);
    }

    @Test
    void avgAveragesItsValues() throws Exception {
        AvgFunction avg = new AvgFunction(true);
        assertEquals(2.5, avg.evaluate(new FunctionContext(), new Object[] { 1, "2", 4.5 }));
        assertEquals(0, avg.evaluate(new FunctionContext(), new Object[0]));
    }

    @Test
    void nextQuartersRunsFromTheNextQuarterStart() {
        NextQuartersDate f = new NextQuartersDate(new FunctionContext());
        f.setCount(2);
        LocalDate now = LocalDate.now();
        LocalDate start = now.withDayOfMonth(1).plusMonths(3 - (now.getMonthValue() - 1) % 3);
        assertEquals("NEXT_N_QUARTERS", f.getName());
        assertEquals(ValueType.DATETIME, f.getRangeStart().getValue().getType());
        assertEquals(start + " 00:00:00", f.getRangeStart().getStringValue());
        assertEquals(start.plusMonths(6) + " 00:00:00", f.getRangeEnd().getStringValue());
    }
}
