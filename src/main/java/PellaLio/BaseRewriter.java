package PellaLio;

import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/** Base of the rewriters that move a clause of a query onto an outer query over it. */
abstract class BaseRewriter {

    private static final List<String> AGGREGATES = Arrays.asList("AVG", "COUNT", "MAX", "MIN", "SUM");

    protected final QueryContext context;

    protected BaseRewriter(QueryContext context) {
        this.context = context;
    }

    /** The rewritten query of the context, or null when the rewriter does not apply. */
    public Query rewrite(RewriteOptions options) throws Exception {
        return buildHavingSubquery(context, options);
    }

    protected abstract Query buildHavingSubquery(QueryContext context, RewriteOptions options) throws Exception;

    /** Adds a DerivedColumn for each column (an alias of clauses standing for its item) and aggregate of e. */
    protected static void collectHaving(SqlExpression e, List<?> clauses, NodeList<SelectItem> items,
            QueryContext context, boolean aggregates) throws Exception {
        new SqlRewriter() {
            @Override
            protected SqlExpression substitute(SqlExpression x) throws Exception {
                if (x instanceof ColumnReference) {
                    SqlExpression source = x;
                    for (Object c : clauses) {
                        if (((ColumnReference) x).getTable() == null
                                && StringUtils.equalsIgnoreCase(((ColumnReference) x).getName(), ((SelectItem) c).getAlias())) {
                            source = ((SelectItem) c).getExpression();
                        }
                    }
                    items.add(new DerivedColumn(x, source));
                    return x;
                }
                if (aggregates && x instanceof FunctionCall && AGGREGATES.contains(((FunctionCall) x).getName().toUpperCase())) {
                    items.add(new DerivedColumn(x, x));
                    return x;
                }
                return super.substitute(x);
            }
        }.substitute(e);
    }

    /** Maps each item to the table's column of the innerItems item of its expression, added when missing. */
    protected static Hashtable<SelectItem, SelectItem> buildSubstitutions(QueryContext context,
            NodeList<SelectItem> items, TableRef table, NodeList<SelectItem> outerItems,
            NodeList<SelectItem> innerItems, Hashtable<String, String> names, NodeList<SelectItem> addedItems)
            throws Exception {
        Hashtable<SelectItem, SelectItem> result = new Hashtable<>();
        for (int i = 0; i < outerItems.size() && i < innerItems.size(); i++) {
            outerItems.set(i, column(table, innerItems, i, names));
        }
        for (SelectItem item : items) {
            SqlExpression source = item instanceof DerivedColumn ? ((DerivedColumn) item).getSource() : item.getExpression();
            int i = innerItems.size() - 1;
            while (i >= 0 && !text(innerItems.get(i).getExpression()).equals(text(source))) {
                i--;
            }
            boolean added = i < 0;
            if (added) {
                innerItems.add(new SelectItem(source, null));
                i = innerItems.size() - 1;
            }
            result.put(item, column(table, innerItems, i, names));
            if (added) {
                addedItems.add(innerItems.get(i));
            }
        }
        return result;
    }

    protected static SqlExpression substituteExpression(SqlExpression e, Hashtable<SelectItem, SelectItem> substitutions) {
        try {
            return new SqlRewriter() {
                @Override
                protected SqlExpression substitute(SqlExpression x) throws Exception {
                    for (Map.Entry<SelectItem, SelectItem> s : substitutions.entrySet()) {
                        if (s.getKey().getExpression() == x) {
                            return s.getValue().getExpression();
                        }
                    }
                    return super.substitute(x);
                }
            }.substitute(e);
        } catch (Exception ex) {
            throw new IllegalStateException(ex);
        }
    }

    private static DerivedColumn column(TableRef table, NodeList<SelectItem> inner, int i, Hashtable<String, String> names) {
        SqlExpression e = inner.get(i).getExpression();
        String name = inner.get(i).getAlias();
        if (name == null && e instanceof ColumnReference) {
            name = ((ColumnReference) e).getName();
        } else if (name == null) {
            name = "c" + (i + 1);
            inner.set(i, new SelectItem(e, name));
        }
        name = names == null ? name : names.getOrDefault(name, name);
        return new DerivedColumn(new ColumnReference(table.getAlias() == null ? null : new TableRef(null, table.getAlias()), name), e);
    }

    /** The text and parameter values, to tell equal expressions. */
    private static String text(SqlExpression e) throws Exception {
        SqlPrinter p = SqlPrinter.create(null);
        p.print(e);
        StringBuilder b = new StringBuilder(p.getSql());
        for (SqlValue v : p.getParameters()) {
            b.append(", ").append(v.getValue());
        }
        return b.toString().toUpperCase();
    }
}
