package PellaLio;

import java.util.List;

/** Walks a statement in place; a hook returns its argument unchanged, or a new node for a change. */
public class SqlRewriter {

    private interface Step<T> {
        T rewrite(T item) throws Exception;
    }

    /** Rewrites the statement in place; true when a part of it was replaced. */
    public boolean rewriteStatement(SqlStatement st) throws Exception {
        if (st instanceof AlterTableStatement || st instanceof StatementWrapper) {
            return rewriteAlterOperation(st);
        }
        if (st instanceof UnionQuery) {
            UnionQuery u = (UnionQuery) st;
            return rewriteStatement(u.getLeft()) | rewriteStatement(u.getRight());
        }
        boolean changed = rewriteTableReferences(st);
        if (st instanceof SelectQuery) {
            SelectQuery q = (SelectQuery) st;
            changed |= each(q.getSelectItems(), it -> {
                SqlExpression e = substitute(it.getExpression());
                return e == it.getExpression() ? it : new SelectItem(e, it.getAlias());
            });
            SqlExpression w = substitute(q.getWhere());
            SqlExpression h = substitute(q.getHaving());
            changed |= each(q.getGroupBy(), this::item) | w != q.getWhere() | h != q.getHaving();
            q.setWhere(w);
            q.setHaving(h);
            changed |= each(q.getOrderItems(), o -> {
                SqlExpression e = substitute(o.getExpression());
                return e == o.getExpression() ? o : new OrderItem(e, o.isDescending());
            });
        } else if (st instanceof InsertStatement) {
            InsertStatement ins = (InsertStatement) st;
            for (NodeList<SqlExpression> row : ins.getRows()) {
                changed |= each(row, this::item);
            }
            changed |= ins.getQuery() != null && rewriteStatement(ins.getQuery());
        } else if (st instanceof CreateTableStatement) {
            CreateTableStatement ct = (CreateTableStatement) st;
            changed |= each(ct.getColumns(), this::item) | each(ct.getConstraints(), c -> {
                TableRef t = c.getReferencedTable() == null ? null : rewriteTable(c.getReferencedTable());
                return t == c.getReferencedTable() ? c
                        : new TableConstraint(c.getName(), c.getKind(), c.getColumns(), t, c.getReferencedColumns());
            });
        }
        return changed;
    }

    protected TableRef rewriteTable(TableRef table) throws Exception {
        return table;
    }

    protected NamedExpression rewriteColumn(NamedExpression expr) throws Exception {
        if (expr instanceof FunctionCall) {
            FunctionCall f = (FunctionCall) expr;
            NodeList args = rewriteList(f.getArguments());
            if (args != f.getArguments()) {
                return new FunctionCall(f.getName(), f.hasAlias() ? f.getAlias() : null, args, f.isDistinct());
            }
        }
        return expr;
    }

    protected Condition rewriteCondition(Condition cond) throws Exception {
        if (cond instanceof BinaryCondition) {
            BinaryCondition c = (BinaryCondition) cond;
            SqlExpression l = substitute(c.getLeft()), r = substitute(c.getRight());
            if (l == c.getLeft() && r == c.getRight())
                return cond;
            return cond instanceof Comparison ? new Comparison(l, c.getOperator(), r)
                    : new LogicalCondition(l, c.getOperator(), r);
        }
        if (cond instanceof NotCondition) {
            SqlExpression o = ((NotCondition) cond).getOperand(), n = substitute(o);
            return n == o ? cond : new NotCondition(n);
        }
        return cond;
    }

    protected ColumnDataType rewriteDataType(ColumnDataType datatype) throws Exception {
        return datatype;
    }

    /** An ALTER TABLE's table and action columns, or a StatementWrapper's statement. */
    protected boolean rewriteAlterOperation(SqlStatement st) throws Exception {
        if (st instanceof StatementWrapper) {
            return rewriteStatement(((StatementWrapper) st).getStatement());
        }
        return st instanceof AlterTableStatement
                && rewriteTableReferences(st) | each(((AlterTableStatement) st).getAction().getColumns(), this::item);
    }

    @SuppressWarnings("unchecked")
    protected NodeList rewriteList(NodeList list) throws Exception {
        NodeList out = list == null ? null : new NodeList(list);
        return each(out, this::item) ? out : list;
    }

    @SuppressWarnings("unchecked")
    private <T> T item(T o) throws Exception {
        return (T) (o instanceof ColumnDataType ? rewriteDataType((ColumnDataType) o)
                : o instanceof SqlExpression ? substitute((SqlExpression) o) : o);
    }

    protected boolean rewriteTableReferences(SqlStatement st) throws Exception {
        boolean changed = false;
        if (st instanceof SelectQuery) {
            changed = each(((SelectQuery) st).getFromTables(), this::fromItem);
        } else if (st instanceof TableStatement && ((TableStatement) st).getTable() != null) {
            TableStatement ts = (TableStatement) st;
            TableRef t = rewriteTable(ts.getTable());
            changed = t != ts.getTable();
            ts.setTable(t);
        }
        return changed;
    }

    protected SqlExpression substitute(SqlExpression node) throws Exception {
        if (node instanceof NamedExpression) {
            return rewriteColumn((NamedExpression) node);
        }
        return node instanceof Condition ? rewriteCondition((Condition) node) : node;
    }

    /** Refuses a table qualifier that the rewriter cannot keep; this rewriter keeps none. */
    protected void checkQualifier(String qualifier) throws Exception {
        throw Messages.exception("500", "The table qualifier {0} is not supported.", new Object[] { qualifier });
    }

    private TableRef fromItem(TableRef t) throws Exception {
        TableRef n = t.isPlainTable() ? rewriteTable(t)
                : rewriteStatement(t.getQuery()) ? (TableRef) t.clone() : t;
        JoinClause j = t.getFirstJoin();
        if (j != null) {
            TableRef right = fromItem(j.getRight());
            SqlExpression on = substitute(j.getCondition());
            if (right != j.getRight() || on != j.getCondition()) {
                j = new JoinClause(j.getType(), right, on, j.getUsingColumns(), j.getJoinFlags());
                n = n == t ? (TableRef) t.clone() : n;
            }
        }
        if (n != t) {
            n.setFirstJoin(j);
        }
        return n;
    }

    /** Puts each rewritten item in its place; true when one was replaced. */
    private static <T> boolean each(List<T> list, Step<T> step) throws Exception {
        boolean changed = false;
        for (int i = 0; list != null && i < list.size(); i++) {
            T n = step.rewrite(list.get(i));
            changed |= n != list.get(i);
            list.set(i, n);
        }
        return changed;
    }
}
