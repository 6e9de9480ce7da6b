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
            InsertStatement in = (InsertStatement) st;
            sql.append("INSERT INTO ").append(tableName(in.getTable()));
            if (!in.getColumns().isEmpty()) {
                sql.append(' ').append(SqlFormatter.formatColumns(in.getColumns(), dialect, syntax));
            }
            if (in.getQuery() != null) {
                sql.append(' ');
                print(in.getQuery());
            }
            for (int i = 0; i < in.getRows().size(); i++) {
                sql.append(i > 0 ? ", (" : " VALUES (");
                list(in.getRows().get(i));
                sql.append(')');
            }
        } else if (st instanceof CreateTableStatement) {
            createTable((CreateTableStatement) st);
        } else {
            AlterTableStatement a = (AlterTableStatement) st;
            sql.append("ALTER TABLE ").append(tableName(a.getTable())).append(dialect.alterTableSql(a.getAction()));
        }
    }

    public void print(SqlExpression e) throws Exception {
        if (e instanceof SqlValue) {
            SqlValue v = (SqlValue) e;
            if (v.hasValue() && v.getValue().isNull() && !v.hasName()) {
                sql.append("NULL");
                return;
            }
            parameters.add(v);
            boolean positional = !v.hasName() || "?".equals(v.getName());
            sql.append((positional ? v.withName("?" + parameters.size()) : v).toSql(syntax));
        } else if (e instanceof ColumnReference) {
            ColumnReference c = (ColumnReference) e;
            sql.append(c.getTable() == null ? "" : tableName(c.getTable()) + ".");
            sql.append(c.isWildcard() ? "*" : name(c.getName()));
        } else if (e instanceof FunctionCall) {
            function((FunctionCall) e);
        } else if (e instanceof Comparison) {
            Comparison c = (Comparison) e;
            operand(c.getLeft(), 5, false);
            sql.append(' ').append(c.getOperator()).append(' ');
            operand(c.getRight(), 5, false);
        } else if (e instanceof LogicalCondition) {
            LogicalCondition l = (LogicalCondition) e;
            operand(l.getLeft(), precedence(e), false);
            sql.append(' ').append(l.getOperator()).append(' ');
            operand(l.getRight(), precedence(e), true);
        } else {
            sql.append("NOT ");
            operand(((NotCondition) e).getOperand(), precedence(e), false);
        }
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
            sql.append(f.getName()).append(f.isDistinct() ? "(DISTINCT " : "(");
            list(args);
            sql.append(')');
        }
    }

    /** Prints the operand, in parentheses when it binds looser than its place asks. */
    private void operand(SqlExpression e, int prec, boolean right) throws Exception {
        boolean paren = precedence(e) < prec || right && precedence(e) == prec;
        sql.append(paren ? "(" : "");
        print(e);
        sql.append(paren ? ")" : "");
    }

    /** OR 1, AND 2, NOT 3, comparison 4, NEGATE 5, others 6. */
    private static int precedence(SqlExpression e) {
        if (e instanceof LogicalCondition) {
            return "OR".equalsIgnoreCase(((LogicalCondition) e).getOperator()) ? 1 : 2;
        }
        if (e instanceof Condition) {
            return e instanceof NotCondition ? 3 : 4;
        }
        return e instanceof FunctionCall && "NEGATE".equalsIgnoreCase(((FunctionCall) e).getName()) ? 5 : 6;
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

    private String tableName(TableRef t) {
        return SqlFormatter.formatTableName(t, dialect, syntax);
    }

    private void select(SelectQuery q) throws Exception {
        sql.append(q.isDistinct() ? "SELECT DISTINCT " : "SELECT ");
        for (int i = 0; i < q.getSelectItems().size(); i++) {
            SelectItem item = q.getSelectItems().get(i);
            sql.append(i > 0 ? ", " : "");
            print(item.getExpression());
            sql.append(item.getAlias() == null ? "" : " AS " + name(item.getAlias()));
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
    }

    /** A union's right operand that is a union, or a left one with ORDER BY, goes in parentheses. */
    private void unionOperand(Query q, boolean right) throws Exception {
        boolean paren = right ? q instanceof UnionQuery
                : q instanceof SelectQuery && !((SelectQuery) q).getOrderItems().isEmpty();
        sql.append(paren ? "(" : "");
        print(q);
        sql.append(paren ? ")" : "");
    }

    /** A FROM item and the chain of joins that hangs off it. */
    private void table(TableRef t) throws Exception {
        tablePrimary(t);
        for (JoinClause j = t.getFirstJoin(); j != null; j = j.getRight().getFirstJoin()) {
            sql.append(' ').append(j.getType()).append(" JOIN ");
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
            sql.append('(');
            print(t.getQuery());
            sql.append(t.getAlias() == null ? ")" : ") AS " + name(t.getAlias()));
        } else {
            sql.append(tableName(t)).append(t.hasAlias() ? " AS " + name(t.getAlias()) : "");
        }
    }

    private void createTable(CreateTableStatement st) {
        sql.append("CREATE TABLE ").append(tableName(st.getTable())).append(" (");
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
    }
}
