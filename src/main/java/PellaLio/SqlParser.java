package PellaLio;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Turns SQL text into the SQL tree: SELECT (joins, derived tables, WHERE, GROUP BY, HAVING,
 * ORDER BY, UNION), INSERT, CREATE TABLE and ALTER TABLE, whose action the dialect parses.
 * A syntax error names the token where parsing stopped.
 */
public final class SqlParser {

    /** One part of a list. */
    interface Part<T> {
        T parse(ParserState s) throws Exception;
    }

    private static final Set<String> RESERVED = new HashSet<String>(Arrays.asList(
            "SELECT", "FROM", "WHERE", "GROUP", "BY", "HAVING", "ORDER", "UNION", "ALL", "DISTINCT",
            "AS", "ON", "JOIN", "INNER", "LEFT", "RIGHT", "FULL", "OUTER", "CROSS", "AND", "OR", "NOT",
            "NULL", "LIKE", "ASC", "DESC", "INSERT", "INTO", "VALUES", "CREATE", "ALTER", "TABLE", "TRUE",
            "FALSE", "CONSTRAINT", "PRIMARY", "FOREIGN", "REFERENCES", "UNIQUE"));

    private static final Set<String> COMPARISONS = new HashSet<String>(Arrays.asList(
            "=", "<>", "!=", "<", ">", "<=", ">=", "LIKE"));

    private SqlParser() {
    }

    /** Parses one statement with the default dialect. */
    public static SqlStatement parse(String sql) throws Exception {
        return parse(sql, new DefaultSqlDialect());
    }

    /** Parses one statement (an ending ";" is allowed) with the dialect's parse hooks. */
    public static SqlStatement parse(String sql, SqlDialect dialect) throws Exception {
        ParserState s = new ParserState(tokenize(sql), dialect);
        SqlStatement st;
        if (s.current().is("SELECT") || s.current().is("(")) {
            st = query(s);
        } else if (s.accept("INSERT")) {
            s.expect("INTO");
            TableRef table = tableName(s, false);
            NodeList<ColumnReference> columns = s.current().is("(") && !s.peek(1).is("SELECT")
                    ? columnList(s, table) : null;
            st = s.accept("VALUES")
                    ? new InsertStatement(table, columns, list(s, x -> {
                        x.expect("(");
                        NodeList<SqlExpression> row = list(x, SqlParser::expression);
                        x.expect(")");
                        return row;
                    }), null)
                    : new InsertStatement(table, columns, null, query(s));
        } else if (s.accept("CREATE")) {
            s.expect("TABLE");
            st = createTable(s);
        } else {
            s.expect("ALTER");
            s.expect("TABLE");
            TableRef table = tableName(s, false);
            st = new AlterTableStatement(table, (AlterTableAction) dialect.parseAlterAction(s));
        }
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

    /** Parts separated by commas. */
    static <T> NodeList<T> list(ParserState s, Part<T> part) throws Exception {
        NodeList<T> l = new NodeList<T>();
        do {
            l.add(part.parse(s));
        } while (s.accept(","));
        return l;
    }

    public static Query query(ParserState s) throws Exception {
        Query left = queryTerm(s);
        while (s.accept("UNION")) {
            boolean all = s.accept("ALL");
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
        SelectQuery q = new SelectQuery(list(s, SqlParser::selectItem));
        q.setDistinct(distinct);
        if (s.accept("FROM")) {
            q.setFromTables(list(s, SqlParser::tableRef));
        }
        if (s.accept("WHERE")) {
            q.setWhere(expression(s));
        }
        if (s.accept("GROUP")) {
            s.expect("BY");
            q.setGroupBy(list(s, SqlParser::expression), distinct);
        }
        if (s.accept("HAVING")) {
            q.setHaving(expression(s));
        }
        if (s.accept("ORDER")) {
            s.expect("BY");
            q.setOrderItems(list(s, x -> {
                SqlExpression e = expression(x);
                if (x.accept("DESC")) {
                    return new OrderItem(e, true);
                }
                x.accept("ASC");
                return new OrderItem(e, false);
            }));
        }
        return q;
    }

    private static SelectItem selectItem(ParserState s) throws Exception {
        SqlExpression e = s.accept("*") ? new ColumnReference(null, "*") : expression(s);
        String alias = alias(s);
        // An alias of a column or function call is kept on the expression itself.
        if (alias != null && e instanceof NamedExpression) {
            ((NamedExpression) e).setAlias(alias);
            alias = null;
        }
        return new SelectItem(e, alias);
    }

    private static String alias(ParserState s) throws Exception {
        if (s.accept("AS") || s.current().getKind() == Token.Kind.QUOTED
                || s.current().getKind() == Token.Kind.WORD && !isReserved(s.current().getText())) {
            return name(s);
        }
        return null;
    }

    /** A name: a word that is not reserved, or a quoted name. */
    public static String name(ParserState s) throws Exception {
        Token t = s.current();
        if (t.getKind() == Token.Kind.QUOTED || t.getKind() == Token.Kind.WORD && !isReserved(t.getText())) {
            return s.next().getText();
        }
        throw s.error();
    }

    /** A FROM item with the joins that follow it, each hanging off the previous right side. */
    private static TableRef tableRef(ParserState s) throws Exception {
        TableRef first = tablePrimary(s);
        for (TableRef last = first;;) {
            JoinType type = null;
            for (JoinType t : JoinType.values()) {
                if (s.accept(t.name())) {
                    type = t;
                }
            }
            if (type == null && !s.current().is("JOIN")) {
                return first;
            }
            s.accept("OUTER");
            s.expect("JOIN");
            TableRef right = tablePrimary(s);
            SqlExpression on = s.accept("ON") ? expression(s) : null;
            last.setFirstJoin(new JoinClause(type == null ? JoinType.INNER : type, right, on, null, 0));
            last = right;
        }
    }

    private static TableRef tablePrimary(ParserState s) throws Exception {
        if (!s.accept("(")) {
            return tableName(s, true);
        }
        Query q = query(s);
        s.expect(")");
        return new TableRef(q, null, alias(s));
    }

    /** [[catalog.]schema.]table, with an alias when asked. */
    public static TableRef tableName(ParserState s, boolean withAlias) throws Exception {
        return table(qualifiedName(s), withAlias ? alias(s) : null, s);
    }

    private static TableRef table(List<String> parts, String alias, ParserState s) throws Exception {
        int n = parts.size();
        if (n > 3) {
            throw s.error();
        }
        return new TableRef(n > 2 ? parts.get(0) : null, n > 1 ? parts.get(n - 2) : null, parts.get(n - 1), alias, null);
    }

    /** name[.name]... ending in ".*" for a table's wildcard. */
    private static List<String> qualifiedName(ParserState s) throws Exception {
        List<String> parts = new ArrayList<String>();
        do {
            parts.add(s.accept("*") ? "*" : name(s));
        } while (!parts.contains("*") && s.accept("."));
        return parts;
    }

    /** ( name, ... ) as columns of the table. */
    public static NodeList<ColumnReference> columnList(ParserState s, TableRef table) throws Exception {
        s.expect("(");
        NodeList<ColumnReference> cols = list(s, x -> new ColumnReference(table, name(x)));
        s.expect(")");
        return cols;
    }

    /** An expression or condition: OR binds loosest, then AND, NOT and comparisons. */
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
        SqlExpression e = unary(s);
        Token t = s.current();
        if ((t.getKind() == Token.Kind.SYMBOL || t.getKind() == Token.Kind.WORD) && COMPARISONS.contains(t.getText().toUpperCase())) {
            s.next();
            return new Comparison(e, t.getText().toUpperCase(), unary(s));
        }
        return e;
    }

    /** Unary minus: a negative number, or NEGATE(x). */
    private static SqlExpression unary(ParserState s) throws Exception {
        if (!s.accept("-")) {
            return primary(s);
        }
        Token t = s.current();
        if (t.getKind() == Token.Kind.NUMBER) {
            s.next();
            return new SqlValue(ValueType.NUMBER, "-" + t.getText());
        }
        NodeList<SqlExpression> args = new NodeList<SqlExpression>();
        args.add(unary(s));
        return new FunctionCall("NEGATE", args);
    }

    private static SqlExpression primary(ParserState s) throws Exception {
        Token t = s.current();
        Token.Kind k = t.getKind();
        if (k == Token.Kind.STRING || k == Token.Kind.NUMBER || k == Token.Kind.PARAMETER
                || t.is("NULL") || t.is("TRUE") || t.is("FALSE")) {
            s.next();
            return k == Token.Kind.PARAMETER ? new SqlValue(t.getText())
                    : t.is("NULL") ? new SqlValue(DataValue.nullValue())
                    : new SqlValue(k == Token.Kind.STRING ? ValueType.STRING
                            : k == Token.Kind.NUMBER ? ValueType.NUMBER : ValueType.BOOLEAN, t.getText());
        }
        if (s.accept("(")) {
            SqlExpression e = expression(s);
            s.expect(")");
            return e;
        }
        if (k == Token.Kind.WORD && s.peek(1).is("(") && !isReserved(t.getText())) {
            s.next();
            s.next();
            NodeList<SqlExpression> args = new NodeList<SqlExpression>();
            boolean distinct = false;
            if (s.accept("*")) {
                args.add(new ColumnReference(null, "*"));
            } else if (!s.current().is(")")) {
                distinct = s.accept("DISTINCT");
                args = list(s, SqlParser::expression);
            }
            s.expect(")");
            return new FunctionCall(t.getText(), null, args, distinct);
        }
        if (k == Token.Kind.WORD && SqlFormatter.isNiladic(t.getText())) {
            s.next();
            return new FunctionCall(t.getText(), new NodeList<SqlExpression>());
        }
        List<String> parts = qualifiedName(s);
        String column = parts.remove(parts.size() - 1);
        return new ColumnReference(parts.isEmpty() ? null : table(parts, null, s), column);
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
        return new CreateTableStatement(table, columns, constraints);
    }

    public static boolean isConstraintStart(ParserState s) {
        Token t = s.current();
        return t.is("CONSTRAINT") || t.is("PRIMARY") || t.is("UNIQUE") || t.is("FOREIGN");
    }

    /** [CONSTRAINT name] PRIMARY KEY (..) | UNIQUE (..) | FOREIGN KEY (..) REFERENCES t (..). */
    public static TableConstraint constraint(ParserState s) throws Exception {
        String name = s.accept("CONSTRAINT") ? name(s) : null;
        ConstraintKind kind = s.accept("UNIQUE") ? ConstraintKind.UNIQUE
                : s.accept("PRIMARY") ? ConstraintKind.PRIMARY_KEY : null;
        if (kind == null) {
            s.expect("FOREIGN");
        }
        if (kind != ConstraintKind.UNIQUE) {
            s.expect("KEY");
        }
        NodeList<ColumnReference> columns = columnList(s, null);
        if (kind != null) {
            return new TableConstraint(name, kind, columns, null, null);
        }
        s.expect("REFERENCES");
        TableRef table = tableName(s, false);
        return new TableConstraint(name, ConstraintKind.FOREIGN_KEY, columns, table, columnList(s, null));
    }

    /** [COLUMN] name type [(precision[, scale]) | (parameter)] [NOT NULL | NULL | PRIMARY KEY]... */
    public static ColumnDataType columnDefinition(ParserState s) throws Exception {
        s.accept("COLUMN");
        String name = name(s);
        StringBuilder type = new StringBuilder(name(s));
        while (s.current().getKind() == Token.Kind.WORD && !isReserved(s.current().getText())) {
            type.append(' ').append(s.next().getText());
        }
        ColumnDataType c = new ColumnDataType(name, type.toString());
        if (s.accept("(")) {
            Token p = s.next();
            if (p.getKind() == Token.Kind.NUMBER) {
                c.precision = p.getText();
                c.scale = s.accept(",") ? s.next().getText() : "";
            } else {
                c.params = p.getText();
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
            } else if (!s.accept("NULL")) {
                return c;
            }
        }
    }

    /** Splits SQL text into tokens. */
    static List<Token> tokenize(String sql) throws OptionException {
        List<Token> out = new ArrayList<Token>();
        int n = sql.length();
        for (int i = 0;;) {
            while (i < n && Character.isWhitespace(sql.charAt(i))) {
                i++;
            }
            if (i >= n) {
                out.add(new Token(Token.Kind.END, "", n));
                return out;
            }
            int start = i;
            char c = sql.charAt(i);
            Token.Kind kind = Token.Kind.SYMBOL;
            if (Character.isLetter(c) || c == '_') {
                i = wordEnd(sql, i);
                kind = Token.Kind.WORD;
            } else if (Character.isDigit(c)) {
                while (i < n && (Character.isDigit(sql.charAt(i)) || sql.charAt(i) == '.')) {
                    i++;
                }
                kind = Token.Kind.NUMBER;
            } else if (c == '\'' || c == '"' || c == '`') {
                // Quoted text; a doubled quote stands for one.
                StringBuilder b = new StringBuilder();
                for (i++; i < n && (sql.charAt(i) != c || i + 1 < n && sql.charAt(i + 1) == c); i++) {
                    b.append(sql.charAt(i));
                    i += sql.charAt(i) == c ? 1 : 0;
                }
                if (i++ >= n) {
                    throw Messages.exception("SqlParser", "Syntax error at \"{0}\" (position {1}).",
                            new Object[] { sql.substring(start), start + 1 });
                }
                out.add(new Token(c == '\'' ? Token.Kind.STRING : Token.Kind.QUOTED, b.toString(), start));
                continue;
            } else if (c == '?') {
                i++;
                kind = Token.Kind.PARAMETER;
            } else if ((c == ':' || c == '@' || c == '$') && i + 1 < n && Character.isLetterOrDigit(sql.charAt(i + 1))) {
                i = wordEnd(sql, i + 1);
                kind = Token.Kind.PARAMETER;
            } else {
                String two = i + 1 < n ? sql.substring(i, i + 2) : "";
                i += Arrays.asList("<=", ">=", "<>", "!=").contains(two) ? 2 : 1;
            }
            out.add(new Token(kind, sql.substring(start, i), start));
        }
    }

    private static int wordEnd(String sql, int i) {
        while (i < sql.length() && (Character.isLetterOrDigit(sql.charAt(i)) || sql.charAt(i) == '_')) {
            i++;
        }
        return i;
    }
}
