package PellaLio;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Turns SQL text into the SQL tree: SELECT (joins, derived tables, WHERE, GROUP BY, HAVING,
 * ORDER BY, LIMIT, UNION), INSERT, CREATE TABLE and ALTER TABLE, whose actions the dialect parses.
 * A syntax error names the token where parsing stopped.
 */
public final class SqlParser {

    private static final Set<String> RESERVED = new HashSet<String>(Arrays.asList(
            "SELECT", "FROM", "WHERE", "GROUP", "BY", "HAVING", "ORDER", "UNION", "ALL", "DISTINCT",
            "AS", "ON", "USING", "JOIN", "INNER", "LEFT", "RIGHT", "FULL", "OUTER", "CROSS", "NATURAL",
            "AND", "OR", "NOT", "NULL", "IS", "IN", "LIKE", "BETWEEN", "EXISTS", "CASE", "WHEN", "THEN",
            "ELSE", "END", "ASC", "DESC", "LIMIT", "OFFSET", "INSERT", "INTO", "VALUES", "CREATE",
            "ALTER", "TABLE", "TRUE", "FALSE", "LATERAL", "CONSTRAINT", "PRIMARY", "FOREIGN",
            "REFERENCES", "UNIQUE", "DEFAULT"));

    private static final Set<String> COMPARISONS = new HashSet<String>(Arrays.asList(
            "=", "<>", "!=", "<", ">", "<=", ">="));

    /** Words that end a column's type name. */
    private static final Set<String> COLUMN_WORDS = new HashSet<String>(Arrays.asList(
            "NOT", "NULL", "DEFAULT", "PRIMARY", "UNIQUE", "REFERENCES", "CONSTRAINT", "CHECK"));

    private SqlParser() {
    }

    /** Parses one statement with the default dialect. */
    public static SqlStatement parse(String sql) throws Exception {
        return parse(sql, new DefaultSqlDialect());
    }

    /** Parses one statement (an ending ";" is allowed) with the dialect's parse hooks. */
    public static SqlStatement parse(String sql, SqlDialect dialect) throws Exception {
        ParserState s = new ParserState(sql, tokenize(sql), dialect);
        SqlStatement st = statement(s);
        s.accept(";");
        if (s.current().getKind() != Token.Kind.END) {
            throw s.error();
        }
        return st;
    }

    /** True for a word that cannot stand unquoted as a name or alias. */
    public static boolean isReserved(String word) {
        return RESERVED.contains(word.toUpperCase());
    }

    static SqlStatement statement(ParserState s) throws Exception {
        Token t = s.current();
        if (t.is("SELECT") || t.is("(")) {
            return query(s);
        }
        if (s.accept("INSERT")) {
            return insert(s);
        }
        if (s.accept("CREATE")) {
            s.expect("TABLE");
            return createTable(s);
        }
        if (s.accept("ALTER")) {
            s.expect("TABLE");
            TableRef table = tableName(s, false);
            return new AlterTableStatement(table, (AlterTableAction) s.getDialect().parseAlterAction(s));
        }
        throw s.error();
    }

    public static Query query(ParserState s) throws Exception {
        Query left = queryTerm(s);
        while (s.accept("UNION")) {
            boolean all = s.accept("ALL");
            if (!all) {
                s.accept("DISTINCT");
            }
            left = new UnionQuery(left, queryTerm(s), all);
        }
        return left;
    }

    private static Query queryTerm(ParserState s) throws Exception {
        if (s.accept("(")) {
            Query q = query(s);
            s.expect(")");
            return q;
        }
        s.expect("SELECT");
        boolean distinct = s.accept("DISTINCT");
        if (!distinct) {
            s.accept("ALL");
        }
        NodeList<SelectItem> items = new NodeList<SelectItem>();
        do {
            items.add(selectItem(s));
        } while (s.accept(","));
        SelectQuery q = new SelectQuery(items);
        q.setDistinct(distinct);
        if (s.accept("FROM")) {
            do {
                q.getFromTables().add(tableRef(s));
            } while (s.accept(","));
        }
        if (s.accept("WHERE")) {
            q.setWhere(expression(s));
        }
        if (s.accept("GROUP")) {
            s.expect("BY");
            q.setGroupBy(expressions(s), distinct);
        }
        if (s.accept("HAVING")) {
            q.setHaving(expression(s));
        }
        if (s.accept("ORDER")) {
            s.expect("BY");
            NodeList<OrderItem> order = new NodeList<OrderItem>();
            do {
                SqlExpression e = expression(s);
                boolean desc = s.accept("DESC");
                if (!desc) {
                    s.accept("ASC");
                }
                order.add(new OrderItem(e, desc));
            } while (s.accept(","));
            q.setOrderItems(order);
        }
        if (s.accept("LIMIT")) {
            SqlExpression limit = expression(s);
            q.setLimit(limit, s.accept("OFFSET") ? expression(s) : null);
        }
        return q;
    }

    private static SelectItem selectItem(ParserState s) throws Exception {
        if (s.accept("*")) {
            return new SelectItem(new ColumnReference(null, "*"), null);
        }
        SqlExpression e = expression(s);
        String alias = alias(s);
        // An alias of a column or function call is kept on the expression itself.
        if (alias != null && e instanceof NamedExpression && !((NamedExpression) e).hasAlias()) {
            ((NamedExpression) e).setAlias(alias);
            alias = null;
        }
        return new SelectItem(e, alias);
    }

    private static String alias(ParserState s) throws Exception {
        if (s.accept("AS")) {
            return name(s);
        }
        Token t = s.current();
        if (t.getKind() == Token.Kind.QUOTED || (t.getKind() == Token.Kind.WORD && !isReserved(t.getText()))) {
            return s.next().getText();
        }
        return null;
    }

    /** A name: a word that is not reserved, or a quoted name. */
    public static String name(ParserState s) throws Exception {
        Token t = s.current();
        if (t.getKind() == Token.Kind.QUOTED || (t.getKind() == Token.Kind.WORD && !isReserved(t.getText()))) {
            return s.next().getText();
        }
        throw s.error();
    }

    /** A FROM item with the joins that follow it, each hanging off the previous right side. */
    private static TableRef tableRef(ParserState s) throws Exception {
        TableRef first = tablePrimary(s);
        TableRef last = first;
        while (true) {
            int flags = s.accept("NATURAL") ? JoinClause.NATURAL : 0;
            JoinType type;
            if (s.accept("CROSS")) {
                type = JoinType.CROSS;
            } else if (s.accept("LEFT")) {
                type = JoinType.LEFT;
            } else if (s.accept("RIGHT")) {
                type = JoinType.RIGHT;
            } else if (s.accept("FULL")) {
                type = JoinType.FULL;
            } else if (s.accept("INNER") || s.current().is("JOIN")) {
                type = JoinType.INNER;
            } else if (flags != 0) {
                throw s.error();
            } else {
                return first;
            }
            if (type != JoinType.INNER && type != JoinType.CROSS && s.accept("OUTER")) {
                flags |= JoinClause.OUTER;
            }
            s.expect("JOIN");
            TableRef right = tablePrimary(s);
            SqlExpression on = null;
            NodeList<ColumnReference> using = null;
            if (s.accept("ON")) {
                on = expression(s);
            } else if (s.accept("USING")) {
                using = columnList(s, null);
            }
            last.setFirstJoin(new JoinClause(type, right, on, using, flags));
            last = right;
        }
    }

    private static TableRef tablePrimary(ParserState s) throws Exception {
        boolean lateral = s.accept("LATERAL");
        if (lateral || s.current().is("(")) {
            s.expect("(");
            Query q = query(s);
            s.expect(")");
            TableRef t = new TableRef(q, null, alias(s));
            t.setLateral(lateral);
            return t;
        }
        return tableName(s, true);
    }

    /** [[catalog.]schema.]table, with an alias when asked. */
    public static TableRef tableName(ParserState s, boolean withAlias) throws Exception {
        List<String> parts = qualifiedName(s, false);
        String alias = withAlias ? alias(s) : null;
        return table(parts, alias, s);
    }

    private static TableRef table(List<String> parts, String alias, ParserState s) throws Exception {
        int n = parts.size();
        if (n > 3) {
            throw s.error();
        }
        return new TableRef(n > 2 ? parts.get(n - 3) : null, n > 1 ? parts.get(n - 2) : null,
                parts.get(n - 1), alias, null);
    }

    private static List<String> qualifiedName(ParserState s, boolean star) throws Exception {
        List<String> parts = new ArrayList<String>();
        parts.add(name(s));
        while (s.accept(".")) {
            if (star && s.accept("*")) {
                parts.add("*");
                break;
            }
            parts.add(name(s));
        }
        return parts;
    }

    /** ( name, ... ) as columns of the table. */
    public static NodeList<ColumnReference> columnList(ParserState s, TableRef table) throws Exception {
        NodeList<ColumnReference> cols = new NodeList<ColumnReference>();
        s.expect("(");
        do {
            cols.add(new ColumnReference(table, name(s)));
        } while (s.accept(","));
        s.expect(")");
        return cols;
    }

    private static NodeList<SqlExpression> expressions(ParserState s) throws Exception {
        NodeList<SqlExpression> list = new NodeList<SqlExpression>();
        do {
            list.add(expression(s));
        } while (s.accept(","));
        return list;
    }

    /** An expression or condition: OR binds loosest, then AND, NOT, comparisons, + -, * /. */
    public static SqlExpression expression(ParserState s) throws Exception {
        SqlExpression e = and(s);
        while (s.accept("OR")) {
            e = new LogicalCondition(e, "OR", and(s));
        }
        return e;
    }

    private static SqlExpression and(ParserState s) throws Exception {
        SqlExpression e = not(s);
        while (s.accept("AND")) {
            e = new LogicalCondition(e, "AND", not(s));
        }
        return e;
    }

    private static SqlExpression not(ParserState s) throws Exception {
        if (s.accept("NOT")) {
            return new NotCondition(not(s));
        }
        SqlExpression e = additive(s);
        Token t = s.current();
        if (t.getKind() == Token.Kind.SYMBOL && COMPARISONS.contains(t.getText())) {
            s.next();
            return new Comparison(e, t.getText(), additive(s));
        }
        if (s.accept("IS")) {
            boolean negated = s.accept("NOT");
            s.expect("NULL");
            return new NullTest(e, negated);
        }
        boolean negated = s.accept("NOT");
        if (s.accept("LIKE")) {
            return new Comparison(e, negated ? "NOT LIKE" : "LIKE", additive(s));
        }
        if (s.accept("IN")) {
            s.expect("(");
            NodeList<SqlExpression> values = expressions(s);
            s.expect(")");
            return new InCondition(e, values, negated);
        }
        if (negated) {
            throw s.error();
        }
        return e;
    }

    private static SqlExpression additive(ParserState s) throws Exception {
        SqlExpression e = multiplicative(s);
        while (s.current().is("+") || s.current().is("-") || s.current().is("||")) {
            String op = s.next().getText();
            e = new BinaryExpression(e, op, multiplicative(s));
        }
        return e;
    }

    private static SqlExpression multiplicative(ParserState s) throws Exception {
        SqlExpression e = unary(s);
        while (s.current().is("*") || s.current().is("/") || s.current().is("%")) {
            String op = s.next().getText();
            e = new BinaryExpression(e, op, unary(s));
        }
        return e;
    }

    /** Unary minus: a negative number, or NEGATE(x). */
    private static SqlExpression unary(ParserState s) throws Exception {
        if (s.accept("-")) {
            SqlExpression e = unary(s);
            if (e instanceof SqlValue && ((SqlValue) e).getObject() instanceof BigDecimal) {
                return new SqlValue(new DataValue(ValueType.NUMBER, ((BigDecimal) ((SqlValue) e).getObject()).negate(), null));
            }
            NodeList<SqlExpression> args = new NodeList<SqlExpression>();
            args.add(e);
            return new FunctionCall("NEGATE", args);
        }
        s.accept("+");
        return primary(s);
    }

    private static SqlExpression primary(ParserState s) throws Exception {
        Token t = s.current();
        switch (t.getKind()) {
            case STRING:
                s.next();
                return new SqlValue(ValueType.STRING, t.getText());
            case NUMBER:
                s.next();
                return new SqlValue(ValueType.NUMBER, t.getText());
            case PARAMETER:
                s.next();
                return new SqlValue(t.getText());
            case SYMBOL:
                s.expect("(");
                SqlExpression e = expression(s);
                s.expect(")");
                return e;
            case WORD:
                if (t.is("NULL")) {
                    s.next();
                    return new SqlValue(DataValue.nullValue());
                }
                if (t.is("TRUE") || t.is("FALSE")) {
                    s.next();
                    return new SqlValue(ValueType.BOOLEAN, t.getText());
                }
                if (s.peek(1).is("(") && (!isReserved(t.getText()) || t.is("LEFT") || t.is("RIGHT"))) {
                    return functionCall(s);
                }
                if (SqlFormatter.isNiladic(t.getText())) {
                    s.next();
                    return new FunctionCall(t.getText(), new NodeList<SqlExpression>());
                }
                break;
            default:
                break;
        }
        List<String> parts = qualifiedName(s, true);
        String column = parts.remove(parts.size() - 1);
        return new ColumnReference(parts.isEmpty() ? null : table(parts, null, s), column);
    }

    private static FunctionCall functionCall(ParserState s) throws Exception {
        String name = s.next().getText();
        s.expect("(");
        NodeList<SqlExpression> args = new NodeList<SqlExpression>();
        boolean distinct = false;
        if (s.accept("*")) {
            args.add(new ColumnReference(null, "*"));
        } else if (!s.current().is(")")) {
            distinct = s.accept("DISTINCT");
            args = expressions(s);
        }
        s.expect(")");
        return new FunctionCall(name, null, args, distinct);
    }

    private static SqlStatement insert(ParserState s) throws Exception {
        s.expect("INTO");
        TableRef table = tableName(s, false);
        NodeList<ColumnReference> columns = null;
        if (s.current().is("(") && !s.peek(1).is("SELECT")) {
            columns = columnList(s, table);
        }
        if (!s.accept("VALUES")) {
            return new InsertStatement(table, columns, null, query(s));
        }
        NodeList<NodeList<SqlExpression>> rows = new NodeList<NodeList<SqlExpression>>();
        do {
            s.expect("(");
            rows.add(expressions(s));
            s.expect(")");
        } while (s.accept(","));
        return new InsertStatement(table, columns, rows, null);
    }

    private static SqlStatement createTable(ParserState s) throws Exception {
        TableRef table = tableName(s, false);
        NodeList<ColumnDataType> columns = new NodeList<ColumnDataType>();
        NodeList<TableConstraint> constraints = new NodeList<TableConstraint>();
        s.expect("(");
        do {
            if (isConstraintStart(s)) {
                constraints.add(constraint(s));
            } else {
                columns.add(s.getDialect().parseColumnDefinition(s));
            }
        } while (s.accept(","));
        s.expect(")");
        NodeList<ColumnReference> primaryKey = null;
        if (s.accept("PRIMARY")) {
            s.expect("KEY");
            primaryKey = columnList(s, null);
        }
        return new CreateTableStatement(table, columns, constraints, primaryKey);
    }

    public static boolean isConstraintStart(ParserState s) {
        Token t = s.current();
        return t.is("CONSTRAINT") || t.is("PRIMARY") || t.is("UNIQUE") || t.is("FOREIGN");
    }

    /** [CONSTRAINT name] PRIMARY KEY (..) | UNIQUE (..) | FOREIGN KEY (..) REFERENCES t (..). */
    public static TableConstraint constraint(ParserState s) throws Exception {
        String name = s.accept("CONSTRAINT") ? name(s) : null;
        if (s.accept("PRIMARY")) {
            s.expect("KEY");
            return new TableConstraint(name, ConstraintKind.PRIMARY_KEY, columnList(s, null), null, null);
        }
        if (s.accept("UNIQUE")) {
            return new TableConstraint(name, ConstraintKind.UNIQUE, columnList(s, null), null, null);
        }
        s.expect("FOREIGN");
        s.expect("KEY");
        NodeList<ColumnReference> columns = columnList(s, null);
        s.expect("REFERENCES");
        TableRef table = tableName(s, false);
        return new TableConstraint(name, ConstraintKind.FOREIGN_KEY, columns, table, columnList(s, null));
    }

    /**
     * [COLUMN] name type [(precision[, scale]) | (parameter)] [NOT NULL | NULL | DEFAULT value |
     * PRIMARY KEY]...; the DEFAULT value is kept as written.
     */
    public static ColumnDataType columnDefinition(ParserState s) throws Exception {
        s.accept("COLUMN");
        String name = name(s);
        if (s.current().getKind() != Token.Kind.WORD) {
            throw s.error();
        }
        StringBuilder type = new StringBuilder(s.next().getText());
        while (s.current().getKind() == Token.Kind.WORD && !COLUMN_WORDS.contains(s.current().getText().toUpperCase())) {
            type.append(' ').append(s.next().getText());
        }
        ColumnDataType c = new ColumnDataType(name, type.toString());
        if (s.accept("(")) {
            Token p = s.next();
            if (p.getKind() == Token.Kind.NUMBER) {
                c.precision = p.getText();
                if (s.accept(",")) {
                    c.scale = s.next().getText();
                }
            } else if (p.getKind() == Token.Kind.WORD) {
                c.params = p.getText();
            } else {
                throw s.error();
            }
            s.expect(")");
        }
        while (true) {
            if (s.accept("NOT")) {
                s.expect("NULL");
                c.notNull = true;
            } else if (s.accept("PRIMARY")) {
                s.expect("KEY");
                c.primaryKey = true;
            } else if (s.accept("DEFAULT")) {
                Token start = s.current();
                skipValue(s);
                c.defaultValue = s.textFrom(start);
            } else if (!s.accept("NULL")) {
                return c;
            }
        }
    }

    /** Moves past one value: a signed token, a function call or a parenthesized group. */
    private static void skipValue(ParserState s) throws Exception {
        if (!s.accept("-")) {
            s.accept("+");
        }
        Token t = s.current();
        if (t.getKind() == Token.Kind.END || (t.getKind() == Token.Kind.SYMBOL && !t.is("("))) {
            throw s.error();
        }
        if (!t.is("(")) {
            s.next();
        }
        if (s.current().is("(")) {
            int depth = 0;
            do {
                if (s.current().getKind() == Token.Kind.END) {
                    throw s.error();
                }
                depth += s.current().is("(") ? 1 : s.current().is(")") ? -1 : 0;
                s.next();
            } while (depth > 0);
        }
    }

    /** Splits SQL text into tokens; comments and white space are skipped. */
    static List<Token> tokenize(String sql) throws OptionException {
        List<Token> out = new ArrayList<Token>();
        int n = sql.length();
        int i = 0;
        while (true) {
            while (i < n) {
                if (Character.isWhitespace(sql.charAt(i))) {
                    i++;
                } else if (sql.startsWith("--", i)) {
                    int e = sql.indexOf('\n', i);
                    i = e < 0 ? n : e + 1;
                } else if (sql.startsWith("/*", i)) {
                    int e = sql.indexOf("*/", i + 2);
                    i = e < 0 ? n : e + 2;
                } else {
                    break;
                }
            }
            if (i >= n) {
                out.add(new Token(Token.Kind.END, "", n));
                return out;
            }
            int start = i;
            char c = sql.charAt(i);
            if (Character.isLetter(c) || c == '_') {
                i = wordEnd(sql, i);
                out.add(new Token(Token.Kind.WORD, sql.substring(start, i), start));
            } else if (Character.isDigit(c) || (c == '.' && i + 1 < n && Character.isDigit(sql.charAt(i + 1)))) {
                while (i < n && (Character.isDigit(sql.charAt(i)) || sql.charAt(i) == '.')) {
                    i++;
                }
                if (i + 1 < n && (sql.charAt(i) == 'e' || sql.charAt(i) == 'E')
                        && (Character.isDigit(sql.charAt(i + 1)) || "+-".indexOf(sql.charAt(i + 1)) >= 0)) {
                    i += 2;
                    while (i < n && Character.isDigit(sql.charAt(i))) {
                        i++;
                    }
                }
                out.add(new Token(Token.Kind.NUMBER, sql.substring(start, i), start));
            } else if (c == '\'' || c == '"' || c == '`' || c == '[') {
                char close = c == '[' ? ']' : c;
                StringBuilder b = new StringBuilder();
                for (i++;; i++) {
                    if (i >= n) {
                        throw Messages.exception("SqlParser", "Syntax error at \"{0}\" (position {1}).",
                                new Object[] { sql.substring(start), start + 1 });
                    }
                    if (sql.charAt(i) == close) {
                        if (i + 1 < n && sql.charAt(i + 1) == close) {
                            i++;
                        } else {
                            break;
                        }
                    }
                    b.append(sql.charAt(i));
                }
                i++;
                out.add(new Token(c == '\'' ? Token.Kind.STRING : Token.Kind.QUOTED, b.toString(), start));
            } else if (c == '?') {
                i++;
                out.add(new Token(Token.Kind.PARAMETER, "?", start));
            } else if ((c == ':' || c == '@' || c == '$') && i + 1 < n
                    && (Character.isLetterOrDigit(sql.charAt(i + 1)) || sql.charAt(i + 1) == '_')) {
                i = wordEnd(sql, i + 1);
                out.add(new Token(Token.Kind.PARAMETER, sql.substring(start, i), start));
            } else {
                String two = i + 1 < n ? sql.substring(i, i + 2) : "";
                i += (two.equals("<=") || two.equals(">=") || two.equals("<>") || two.equals("!=")
                        || two.equals("||")) ? 2 : 1;
                out.add(new Token(Token.Kind.SYMBOL, sql.substring(start, i), start));
            }
        }
    }

    private static int wordEnd(String sql, int i) {
        while (i < sql.length() && (Character.isLetterOrDigit(sql.charAt(i)) || sql.charAt(i) == '_'
                || sql.charAt(i) == '$')) {
            i++;
        }
        return i;
    }
}
