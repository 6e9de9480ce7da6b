package PellaLio;

import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * Base of the rewriters that move a clause of a query onto an outer query over it: collects the
 * select items a condition uses, maps them to columns of the derived table and substitutes them.
 */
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

    /**
     * Adds to items a DerivedColumn for each column of the condition and, with aggregates, each
     * aggregate call; an unqualified column named like the alias of one of the select items
     * (clauses) stands for that item's expression.
     */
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

    /**
     * Maps each of the items to the derived table's column of the inner item (outerItems) with its
     * expression, which is added to outerItems and addedItems when missing; the outer query's
     * items (secondItems) become the columns of theirs. A column is named by the inner item's alias
     * or column name, or "cN" given to it, then through names.
     */
    protected static Hashtable<SelectItem, SelectItem> buildSubstitutions(QueryContext context,
            NodeList<SelectItem> items, TableRef table, NodeList<SelectItem> secondItems,
            NodeList<SelectItem> outerItems, Hashtable<String, String> names, NodeList<SelectItem> addedItems)
            throws Exception {
        Hashtable<SelectItem, SelectItem> result = new Hashtable<SelectItem, SelectItem>();
        for (int i = 0; i < secondItems.size() && i < outerItems.size(); i++) {
            secondItems.set(i, column(table, outerItems, i, names));
        }
        for (SelectItem item : items) {
            SqlExpression source = item instanceof DerivedColumn ? ((DerivedColumn) item).getSource() : item.getExpression();
            int i = outerItems.size() - 1;
            while (i >= 0 && !text(outerItems.get(i).getExpression()).equals(text(source))) {
                i--;
            }
            boolean added = i < 0;
            if (added) {
                outerItems.add(new SelectItem(source, null));
                i = outerItems.size() - 1;
            }
            result.put(item, column(table, outerItems, i, names));
            if (added) {
                addedItems.add(outerItems.get(i));
            }
        }
        return result;
    }

    /** The expression with each expression of a key item replaced by that of its value item. */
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
            // The walk over expressions throws nothing; only its hooks are declared to.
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
        name = names != null && names.containsKey(name) ? names.get(name) : name;
        return new DerivedColumn(new ColumnReference(table.getAlias() == null ? null : new TableRef(null, table.getAlias()), name), e);
    }

    /** The expression's text and parameter values, to tell equal expressions. */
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
