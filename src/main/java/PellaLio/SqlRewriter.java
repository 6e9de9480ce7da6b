package PellaLio;

/**
 * Walks a parsed statement and rebuilds what its hooks change: tables (rewriteTable), columns
 * and function calls (rewriteColumn), conditions (rewriteCondition), column types
 * (rewriteDataType) and ALTER TABLE actions (rewriteAlterOperation). The statement is changed in
 * place; a hook returns its argument when it changes nothing, so a new node tells a change.
 */
public class SqlRewriter {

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
            NodeList<SelectItem> items = q.getSelectItems();
            for (int i = 0; i < items.size(); i++) {
                SelectItem it = items.get(i);
                SqlExpression e = substitute(it.getExpression());
                if (e != it.getExpression()) {
                    items.set(i, new SelectItem(e, it.getAlias()));
                    changed = true;
                }
            }
            SqlExpression w = q.getWhere() == null ? null : substitute(q.getWhere());
            SqlExpression h = q.getHaving() == null ? null : substitute(q.getHaving());
            changed |= rewriteInPlace(q.getGroupBy()) | w != q.getWhere() | h != q.getHaving();
            q.setWhere(w);
            q.setHaving(h);
            NodeList<OrderItem> order = q.getOrderItems();
            for (int i = 0; i < order.size(); i++) {
                SqlExpression e = substitute(order.get(i).getExpression());
                if (e != order.get(i).getExpression()) {
                    order.set(i, new OrderItem(e, order.get(i).isDescending()));
                    changed = true;
                }
            }
        } else if (st instanceof InsertStatement) {
            InsertStatement ins = (InsertStatement) st;
            for (NodeList<SqlExpression> row : ins.getRows()) {
                changed |= rewriteInPlace(row);
            }
            changed |= ins.getQuery() != null && rewriteStatement(ins.getQuery());
        } else if (st instanceof CreateTableStatement) {
            CreateTableStatement ct = (CreateTableStatement) st;
            changed |= rewriteInPlace(ct.getColumns());
            NodeList<TableConstraint> cs = ct.getConstraints();
            for (int i = 0; i < cs.size(); i++) {
                TableConstraint c = cs.get(i);
                TableRef t = c.getReferencedTable() == null ? null : rewriteTable(c.getReferencedTable());
                if (t != c.getReferencedTable()) {
                    cs.set(i, new TableConstraint(c.getName(), c.getKind(), c.getColumns(), t, c.getReferencedColumns()));
                    changed = true;
                }
            }
        }
        return changed;
    }

    protected TableRef rewriteTable(TableRef table) throws Exception {
        return table;
    }

    /** A column or function call; a call is rebuilt when one of its arguments changes. */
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

    /** A condition, rebuilt when one of its operands changes. */
    protected Condition rewriteCondition(Condition cond) throws Exception {
        if (cond instanceof Comparison) {
            Comparison c = (Comparison) cond;
            SqlExpression l = substitute(c.getLeft()), r = substitute(c.getRight());
            return l == c.getLeft() && r == c.getRight() ? cond : new Comparison(l, c.getOperator(), r);
        }
        if (cond instanceof LogicalCondition) {
            LogicalCondition c = (LogicalCondition) cond;
            SqlExpression l = substitute(c.getLeft()), r = substitute(c.getRight());
            return l == c.getLeft() && r == c.getRight() ? cond : new LogicalCondition(l, c.getOperator(), r);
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

    /**
     * An ALTER TABLE statement (its table and the columns of its action), or the statement that a
     * StatementWrapper holds; true when a part was replaced.
     */
    protected boolean rewriteAlterOperation(SqlStatement st) throws Exception {
        if (st instanceof StatementWrapper) {
            return rewriteStatement(((StatementWrapper) st).getStatement());
        }
        return st instanceof AlterTableStatement
                && rewriteTableReferences(st) | rewriteInPlace(((AlterTableStatement) st).getAction().getColumns());
    }

    /** The list with its column definitions and expressions rewritten, or the same list. */
    @SuppressWarnings("unchecked")
    protected NodeList rewriteList(NodeList list) throws Exception {
        NodeList out = null;
        for (int i = 0; list != null && i < list.size(); i++) {
            Object o = list.get(i);
            Object n = o instanceof ColumnDataType ? rewriteDataType((ColumnDataType) o)
                    : o instanceof SqlExpression ? substitute((SqlExpression) o) : o;
            if (n != o && out == null) {
                out = new NodeList(list.subList(0, i));
            }
            if (out != null) {
                out.add(n);
            }
        }
        return out == null ? list : out;
    }

    /** Rewrites the tables a statement names, with the joins and derived tables of a SELECT. */
    protected boolean rewriteTableReferences(SqlStatement st) throws Exception {
        if (st instanceof SelectQuery) {
            NodeList<TableRef> from = ((SelectQuery) st).getFromTables();
            boolean changed = false;
            for (int i = 0; i < from.size(); i++) {
                TableRef t = fromItem(from.get(i));
                changed |= t != from.get(i);
                from.set(i, t);
            }
            return changed;
        }
        TableRef t = st instanceof InsertStatement ? ((InsertStatement) st).getTable()
                : st instanceof CreateTableStatement ? ((CreateTableStatement) st).getTable()
                : st instanceof AlterTableStatement ? ((AlterTableStatement) st).getTable() : null;
        TableRef n = t == null ? null : rewriteTable(t);
        if (n == t) {
            return false;
        }
        if (st instanceof InsertStatement) {
            ((InsertStatement) st).setTable(n);
        } else if (st instanceof CreateTableStatement) {
            ((CreateTableStatement) st).setTable(n);
        } else {
            ((AlterTableStatement) st).setTable(n);
        }
        return true;
    }

    /** An expression: columns and calls go to rewriteColumn, conditions to rewriteCondition. */
    protected SqlExpression substitute(SqlExpression node) throws Exception {
        if (node instanceof NamedExpression) {
            return rewriteColumn((NamedExpression) node);
        }
        if (node instanceof Condition) {
            return rewriteCondition((Condition) node);
        }
        return node;
    }

    /** Refuses a table qualifier that the rewriter cannot keep; this rewriter keeps none. */
    protected void checkQualifier(String qualifier) throws Exception {
        throw Messages.exception("500", "The table qualifier {0} is not supported.", new Object[] { qualifier });
    }

    /** A FROM item (a named table or a derived table's query) and its joins. */
    private TableRef fromItem(TableRef t) throws Exception {
        TableRef n = t.isPlainTable() ? rewriteTable(t)
                : rewriteStatement(t.getQuery()) ? (TableRef) t.clone() : t;
        JoinClause j = t.getFirstJoin();
        if (j != null) {
            TableRef right = fromItem(j.getRight());
            SqlExpression on = j.getCondition() == null ? null : substitute(j.getCondition());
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

    /** Puts the rewritten items back into the list; true when one was replaced. */
    @SuppressWarnings("unchecked")
    private boolean rewriteInPlace(NodeList list) throws Exception {
        NodeList n = rewriteList(list);
        if (n != list) {
            list.clear();
            list.addAll(n);
        }
        return n != list;
    }
}
