package PellaLio;

import java.util.ArrayList;
import java.util.List;

/**
 * Prints a SQL tree as text in a syntax. Every SqlValue but NULL is printed as a parameter
 * placeholder and kept, in order, in getParameters; unnamed and "?" parameters are numbered from 1
 * for a syntax whose format takes {0}. Function rewriters replace the calls they match.
 */
public class SqlPrinter {

    private final SqlDialect dialect;
    private SqlSyntax syntax;
    private final StringBuilder sql = new StringBuilder();
    private final List<SqlValue> parameters = new ArrayList<SqlValue>();
    private final List<FunctionRewriter> functionRewriters = new ArrayList<FunctionRewriter>();

    protected SqlPrinter(SqlDialect dialect) {
        this.dialect = dialect;
        this.syntax = dialect.getSyntax();
    }

    /** A printer for the dialect, or for the default dialect when none is named. */
    public static SqlPrinter create(SqlDialect dialect) {
        return new SqlPrinter(dialect == null ? new DefaultSqlDialect() : dialect);
    }

    public void setSyntax(SqlSyntax syntax) {
        this.syntax = syntax;
    }

    public SqlSyntax getSyntax() {
        return syntax;
    }

    public void addFunctionRewriter(FunctionRewriter rewriter) {
        functionRewriters.add(rewriter);
    }

    public String getSql() {
        return sql.toString();
    }

    /** The values printed as placeholders, in the order of the placeholders. */
    public List<SqlValue> getParameters() {
        return parameters;
    }

    public void print(SqlStatement st) throws Exception {
        if (st instanceof SelectQuery) {
            select((SelectQuery) st);
        } else if (st instanceof UnionQuery) {
            UnionQuery u = (UnionQuery) st;
            unionOperand(u.getLeft(), false);
            sql.append(u.isAll() ? " UNION ALL " : " UNION ");
            unionOperand(u.getRight(), true);
        } else if (st instanceof InsertStatement) {
            insert((InsertStatement) st);
        } else if (st instanceof CreateTableStatement) {
            createTable((CreateTableStatement) st);
        } else if (st instanceof AlterTableStatement) {
            AlterTableStatement a = (AlterTableStatement) st;
            sql.append("ALTER TABLE ").append(SqlFormatter.formatTableName(a.getTable(), dialect, syntax));
            sql.append(dialect.alterTableSql(a.getAction()));
        } else {
            throw Messages.exception("SqlPrinter", "Cannot print {0}.", new Object[] { st.getClass().getSimpleName() });
        }
    }

    public void print(SqlExpression e) throws Exception {
        if (e instanceof SqlValue) {
            value((SqlValue) e);
        } else if (e instanceof ColumnReference) {
            ColumnReference c = (ColumnReference) e;
            if (c.getTable() != null) {
                sql.append(SqlFormatter.formatTableName(c.getTable(), dialect, syntax)).append('.');
            }
            sql.append(c.isWildcard() ? "*" : name(c.getName()));
        } else if (e instanceof FunctionCall) {
            function((FunctionCall) e);
        } else if (e instanceof BinaryExpression) {
            BinaryExpression b = (BinaryExpression) e;
            binary(b.getLeft(), b.getOperator(), b.getRight(), precedence(e));
        } else if (e instanceof Comparison) {
            Comparison c = (Comparison) e;
            binary(c.getLeft(), c.getOperator(), c.getRight(), precedence(e) + 1);
        } else if (e instanceof LogicalCondition) {
            LogicalCondition l = (LogicalCondition) e;
            binary(l.getLeft(), l.getOperator(), l.getRight(), precedence(e));
        } else if (e instanceof NotCondition) {
            sql.append("NOT ");
            operand(((NotCondition) e).getOperand(), precedence(e), false);
        } else if (e instanceof NullTest) {
            NullTest t = (NullTest) e;
            operand(t.getOperand(), precedence(e) + 1, false);
            sql.append(t.isNegated() ? " IS NOT NULL" : " IS NULL");
        } else if (e instanceof InCondition) {
            InCondition in = (InCondition) e;
            operand(in.getOperand(), precedence(e) + 1, false);
            sql.append(in.isNegated() ? " NOT IN (" : " IN (");
            list(in.getValues());
            sql.append(')');
        } else {
            throw Messages.exception("SqlPrinter", "Cannot print {0}.", new Object[] { e.getClass().getSimpleName() });
        }
    }

    private void value(SqlValue v) {
        if (v.hasValue() && v.getValue().isNull() && !v.hasName()) {
            sql.append("NULL");
            return;
        }
        parameters.add(v);
        boolean positional = !v.hasName() || "?".equals(v.getName());
        sql.append((positional ? v.withName("?" + parameters.size()) : v).toSql(syntax));
    }

    private void function(FunctionCall f) throws Exception {
        for (FunctionRewriter r : functionRewriters) {
            if (r.matches(f)) {
                print(r.rewrite(f));
                return;
            }
        }
        NodeList<SqlExpression> args = f.getArguments();
        if ("NEGATE".equalsIgnoreCase(f.getName()) && args.size() == 1) {
            sql.append('-');
            operand(args.get(0), precedence(f), true);
        } else if (args.isEmpty() && SqlFormatter.isNiladic(f.getName())) {
            sql.append(f.getName());
        } else {
            sql.append(f.getName()).append('(').append(f.isDistinct() ? "DISTINCT " : "");
            list(args);
            sql.append(')');
        }
    }

    private void binary(SqlExpression left, String op, SqlExpression right, int prec) throws Exception {
        operand(left, prec, false);
        sql.append(' ').append(op).append(' ');
        operand(right, prec, true);
    }

    /** Prints the operand, in parentheses when it binds looser than its place asks. */
    private void operand(SqlExpression e, int prec, boolean right) throws Exception {
        int p = precedence(e);
        boolean paren = p < prec || (right && p == prec);
        sql.append(paren ? "(" : "");
        print(e);
        sql.append(paren ? ")" : "");
    }

    private static int precedence(SqlExpression e) {
        if (e instanceof LogicalCondition) {
            return "OR".equalsIgnoreCase(((LogicalCondition) e).getOperator()) ? 1 : 2;
        }
        if (e instanceof NotCondition) {
            return 3;
        }
        if (e instanceof Condition) {
            return 4;
        }
        if (e instanceof BinaryExpression) {
            String op = ((BinaryExpression) e).getOperator();
            return op.equals("+") || op.equals("-") || op.equals("||") ? 5 : 6;
        }
        if (e instanceof FunctionCall && "NEGATE".equalsIgnoreCase(((FunctionCall) e).getName())) {
            return 7;
        }
        return 8;
    }

    private void list(List<? extends SqlExpression> items) throws Exception {
        for (int i = 0; i < items.size(); i++) {
            sql.append(i > 0 ? ", " : "");
            print(items.get(i));
        }
    }

    private String name(String n) {
        return SqlFormatter.formatName(n, dialect, syntax);
    }

    private void select(SelectQuery q) throws Exception {
        sql.append(q.isDistinct() ? "SELECT DISTINCT " : "SELECT ");
        NodeList<SelectItem> items = q.getSelectItems();
        for (int i = 0; i < items.size(); i++) {
            sql.append(i > 0 ? ", " : "");
            print(items.get(i).getExpression());
            String alias = items.get(i).getAlias();
            if (alias != null) {
                sql.append(" AS ").append(name(alias));
            }
        }
        for (int i = 0; i < q.getFromTables().size(); i++) {
            sql.append(i > 0 ? ", " : " FROM ");
            table(q.getFromTables().get(i));
        }
        if (q.getWhere() != null) {
            sql.append(" WHERE ");
            print(q.getWhere());
        }
        if (!q.getGroupBy().isEmpty()) {
            sql.append(" GROUP BY ");
            list(q.getGroupBy());
        }
        if (q.getHaving() != null) {
            sql.append(" HAVING ");
            print(q.getHaving());
        }
        for (int i = 0; i < q.getOrderItems().size(); i++) {
            sql.append(i > 0 ? ", " : " ORDER BY ");
            print(q.getOrderItems().get(i).getExpression());
            sql.append(q.getOrderItems().get(i).isDescending() ? " DESC" : "");
        }
        if (q.getLimit() != null) {
            sql.append(" LIMIT ");
            print(q.getLimit());
            if (q.getOffset() != null) {
                sql.append(" OFFSET ");
                print(q.getOffset());
            }
        }
    }

    private void unionOperand(Query q, boolean right) throws Exception {
        boolean paren = right ? q instanceof UnionQuery
                : q instanceof SelectQuery && (!((SelectQuery) q).getOrderItems().isEmpty() || ((SelectQuery) q).getLimit() != null);
        sql.append(paren ? "(" : "");
        print(q);
        sql.append(paren ? ")" : "");
    }

    /** A FROM item and the chain of joins that hangs off it. */
    private void table(TableRef t) throws Exception {
        tablePrimary(t);
        for (JoinClause j = t.getFirstJoin(); j != null; j = j.getRight().getFirstJoin()) {
            sql.append((j.getJoinFlags() & JoinClause.NATURAL) != 0 ? " NATURAL " : " ");
            sql.append(j.getType()).append((j.getJoinFlags() & JoinClause.OUTER) != 0 ? " OUTER JOIN " : " JOIN ");
            tablePrimary(j.getRight());
            if (j.getCondition() != null) {
                sql.append(" ON ");
                print(j.getCondition());
            } else if (j.getUsingColumns() != null) {
                sql.append(" USING ").append(SqlFormatter.formatColumns(j.getUsingColumns(), dialect, syntax));
            }
        }
    }

    private void tablePrimary(TableRef t) throws Exception {
        if (t.getQuery() != null) {
            sql.append(t.isLateral() ? "LATERAL (" : "(");
            print(t.getQuery());
            sql.append(')');
            if (t.getAlias() != null) {
                sql.append(" AS ").append(name(t.getAlias()));
            }
        } else {
            sql.append(SqlFormatter.formatTableName(t, dialect, syntax));
            if (t.hasAlias()) {
                sql.append(" AS ").append(name(t.getAlias()));
            }
        }
    }

    private void insert(InsertStatement st) throws Exception {
        sql.append("INSERT INTO ").append(SqlFormatter.formatTableName(st.getTable(), dialect, syntax));
        if (!st.getColumns().isEmpty()) {
            sql.append(' ').append(SqlFormatter.formatColumns(st.getColumns(), dialect, syntax));
        }
        if (st.getQuery() != null) {
            sql.append(' ');
            print(st.getQuery());
            return;
        }
        for (int i = 0; i < st.getRows().size(); i++) {
            sql.append(i > 0 ? ", (" : " VALUES (");
            list(st.getRows().get(i));
            sql.append(')');
        }
    }

    private void createTable(CreateTableStatement st) {
        sql.append("CREATE TABLE ").append(SqlFormatter.formatTableName(st.getTable(), dialect, syntax)).append(" (");
        String sep = "";
        for (ColumnDataType c : st.getColumns()) {
            sql.append(sep).append(SqlFormatter.formatColumn(c, syntax).substring(1));
            sep = ", ";
        }
        for (TableConstraint c : st.getConstraints()) {
            sql.append(sep).append(SqlFormatter.formatConstraint(c, dialect, syntax));
            sep = ", ";
        }
        sql.append(')');
        if (st.getPrimaryKey() != null) {
            sql.append(" PRIMARY KEY ").append(SqlFormatter.formatColumns(st.getPrimaryKey(), dialect, syntax));
        }
    }
}
