/*
 * Parses and prints SQL for SQLite through the SqlDialect hooks. parseAlterAction and
 * alterTableSql handle ALTER TABLE, and quoteName, expressionSql and statementSql control how
 * names, NEGATE calls and whole statements are printed. Any printer or formatter made here uses
 * the standard syntax, and everything not handled falls through to the base dialect.
 */
package PellaLio;

/**
 * Sqlite dialect: ALTER TABLE accepts a single added column; ALTER and DROP
 * column actions are rejected.
 */
public class SqliteDialect extends SqlDialect {

    @Override
    public AlterClause parseAlterAction(ParserState state) throws Exception {
        Token t = state.current();
        if (t.is("ADD")) {
            // Exactly one column definition is parsed after ADD and wrapped in a one-element list.
            state.next();
            NodeList cols = new NodeList();
            cols.add(parseColumnDefinition(state));
            return new AddColumnsAction(cols, false, false);
        }  else if (t.is("ALTER")) {
            throw new DriverException(
                    "NativeSqliteDialect",
                    "The Sqlite does not support alter column action.");
        } else if (t.is("DROP")) {
            throw new DriverException(
                    "NativeSqliteDialect",
                    "The Sqlite does not support drop column action.");
        } else {
            // Any other keyword goes to the base parser.
            return super.parseAlterAction(state);
        }
    }

    @Override
    public String alterTableSql(AlterClause action) throws Exception {
        if (action instanceof AlterTableAction) {
            AlterTableAction alterAction = (AlterTableAction) action;
            NodeList list = alterAction.getColumns();
            if (alterAction.getActionType() == AlterActionType.ADD_COLUMN) {
                StringBuffer sql = new StringBuffer();
                sql.append(" ADD");
                // Zero or several columns are rejected, which fits the single column that
                // parseAlterAction produces.
                if (list.size() != 1) {
                    throw new DriverException(
                            "NativeSqliteDialect",
                            "Add column action must have one column definition.");
                }
                sql.append(SqlFormatter.formatColumn(
                        ((ColumnDataType) list.get(0)),
                        SqliteDialect.QUOTE_STYLE));
                return sql.toString();
            } else if (alterAction.getActionType() == AlterActionType.ALTER_COLUMN) {
                throw new DriverException(
                        "NativeSqliteDialect",
                        "The Sqlite does not support alter column action.");
            } else if (alterAction.getActionType() == AlterActionType.DROP_COLUMN) {
                throw new DriverException(
                        "NativeSqliteDialect",
                        "The Sqlite does not support drop column action.");
            }
        }

        // Clauses that are not AlterTableAction, and other action types, use the base printer.
        return super.alterTableSql(action);
    }

    @Override
    public String quoteName(String name, String sqlQuotePrefix, String sqlQuoteSuffix) {
        // Null or empty names are returned unchanged.
        if (StringUtils.isEmpty(name)) {
            return name;
        }
        // An empty prefix or suffix turns quoting off and the name is returned bare.
        if ((sqlQuotePrefix != null && 0 == sqlQuotePrefix.length())
                || (sqlQuoteSuffix != null && 0 == sqlQuoteSuffix.length())) {
            return name;
        }
        char quote;
        // If either side is null, both default to double quotes.
        if (null == sqlQuotePrefix || null == sqlQuoteSuffix) {
            sqlQuotePrefix = "\"";
            sqlQuoteSuffix = "\"";
            quote = sqlQuoteSuffix.charAt(0);
        } else {
            quote = sqlQuotePrefix.charAt(0);
        }
        // Double every occurrence of the closing quote character.
        char closeQuote = sqlQuoteSuffix.charAt(0);
        StringBuilder buf = new StringBuilder();
        // For example, with double quotes the name a"b becomes "a""b".
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            if (c == closeQuote) {
                buf.append(c);
            }
            buf.append(c);
        }
        return sqlQuotePrefix + buf + sqlQuoteSuffix;
    }

    @Override
    public String expressionSql(SqlExpression node) throws Exception {
        if (node instanceof FunctionCall) {
            FunctionCall e = (FunctionCall) node;

            // NEGATE calls, in any letter case, are formatted with a printer bound to this dialect
            // and the standard syntax; every other expression uses the base printer.
            if (StringUtils.equalsIgnoreCase(e.getName(), "NEGATE")) {
                SqlPrinter p = SqlPrinter.create(this);
                p.setSyntax(SqliteDialect.QUOTE_STYLE);
                return SqlFormatter.formatFunction(e, p);
            }
        }

        return super.expressionSql(node);
    }

    @Override
    public String statementSql(StatementNode statement) throws Exception {
        // A fresh printer is made for each call; the cast below means a StatementNode that is not
        // an SqlStatement throws.
        SqlPrinter p = SqlPrinter.create(this);

        p.setSyntax(SqliteDialect.QUOTE_STYLE);

        p.print((SqlStatement) statement);

        return p.getSql();
    }

    /**
     * Standard syntax shared by column formatting and by both printers created in this class.
     */
    private static final SqlSyntax QUOTE_STYLE = SqlSyntax.STANDARD;
}
