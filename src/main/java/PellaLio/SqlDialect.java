package PellaLio;

/**
 * A dialect of SQL: the parse hooks for ALTER TABLE actions and column definitions, and the
 * generation of SQL text (statementSql, expressionSql, alterTableSql, quoteName).
 */
public abstract class SqlDialect {

    private final SqlSyntax syntax;

    protected SqlDialect() {
        this(SqlSyntax.STANDARD);
    }

    protected SqlDialect(SqlSyntax syntax) {
        this.syntax = syntax;
    }

    /** The syntax this dialect prints in. */
    public SqlSyntax getSyntax() {
        return syntax;
    }

    /**
     * ADD [COLUMN] definition | ADD [CONSTRAINT name] PRIMARY KEY, UNIQUE
     * or FOREIGN KEY ... REFERENCES | ALTER [COLUMN] definition | DROP [COLUMN] name
     * | RENAME [COLUMN] name TO name.
     */
    public AlterClause parseAlterAction(ParserState state) throws Exception {
        if (state.accept("ADD")) {
            if (SqlParser.isConstraintStart(state)) {
                TableConstraint c = SqlParser.constraint(state);
                if (c.getKind() == ConstraintKind.FOREIGN_KEY) {
                    return new AddReferenceAction(c.getName(), c.getColumns(), c.getReferencedTable(),
                            c.getReferencedColumns());
                }
                return new ConstraintAction(c);
            }
            boolean column = state.accept("COLUMN");
            NodeList<ColumnDataType> cols = new NodeList<ColumnDataType>();
            cols.add(parseColumnDefinition(state));
            return new AddColumnsAction(cols, column, false);
        }
        if (state.accept("ALTER")) {
            NodeList<ColumnDataType> cols = new NodeList<ColumnDataType>();
            cols.add(parseColumnDefinition(state));
            return new AlterTableAction(AlterActionType.ALTER_COLUMN, cols);
        }
        boolean drop = state.accept("DROP");
        if (drop || state.accept("RENAME")) {
            state.accept("COLUMN");
            ColumnReference c = new ColumnReference(null, SqlParser.name(state));
            if (drop) {
                NodeList<ColumnReference> cols = new NodeList<ColumnReference>();
                cols.add(c);
                return new AlterTableAction(AlterActionType.DROP_COLUMN, cols);
            }
            state.expect("TO");
            return new RenameColumnAction(c, SqlParser.name(state));
        }
        throw state.error();
    }

    /** A column definition of CREATE TABLE or ALTER TABLE ADD/ALTER; COLUMN before it is skipped. */
    public ColumnDataType parseColumnDefinition(ParserState state) throws Exception {
        return SqlParser.columnDefinition(state);
    }

    /** The text of an ALTER TABLE action, after "ALTER TABLE name", with its leading space. */
    public String alterTableSql(AlterClause action) throws Exception {
        AlterTableAction a = (AlterTableAction) action;
        NodeList cols = a.getColumns();
        switch (a.getActionType()) {
            case ADD_COLUMN:
                AddColumnsAction add = (AddColumnsAction) a;
                StringBuilder b = new StringBuilder(add.hasColumnKeyword() ? " ADD COLUMN" : " ADD");
                for (int i = 0; i < cols.size(); i++) {
                    String col = SqlFormatter.formatColumn((ColumnDataType) cols.get(i), syntax);
                    b.append(i > 0 ? "," + col : add.isParenthesized() ? " (" + col.substring(1) : col);
                }
                return b.append(add.isParenthesized() ? ")" : "").toString();
            case ALTER_COLUMN:
                return " ALTER COLUMN" + SqlFormatter.formatColumn((ColumnDataType) cols.get(0), syntax);
            case DROP_COLUMN:
                return " DROP COLUMN " + SqlFormatter.formatName(((NamedExpression) cols.get(0)).getName(), this, syntax);
            case RENAME_COLUMN:
                return " RENAME COLUMN " + SqlFormatter.formatName(((NamedExpression) cols.get(0)).getName(), this, syntax)
                        + " TO " + SqlFormatter.formatName(((RenameColumnAction) a).getNewName(), this, syntax);
            case ADD_CONSTRAINT:
                return " ADD " + SqlFormatter.formatConstraint(((ConstraintAction) a).getConstraint(), this, syntax);
            default:
                AddReferenceAction r = (AddReferenceAction) a;
                return " ADD " + SqlFormatter.formatConstraint(new TableConstraint(r.getName(), ConstraintKind.FOREIGN_KEY,
                        cols, r.getTable(), r.getReferencedColumns()), this, syntax);
        }
    }

    /** The name in the quotes, each closing quote in it doubled; null quotes are double quotes. */
    public String quoteName(String name, String sqlQuotePrefix, String sqlQuoteSuffix) {
        if (StringUtils.isEmpty(name)) {
            return name;
        }
        String p = sqlQuotePrefix == null ? "\"" : sqlQuotePrefix;
        String s = sqlQuoteSuffix == null ? "\"" : sqlQuoteSuffix;
        return p + (s.isEmpty() ? name : name.replace(s, s + s)) + s;
    }

    /** The text of one expression in this dialect's syntax. */
    public String expressionSql(SqlExpression node) throws Exception {
        SqlPrinter p = SqlPrinter.create(this);
        p.print(node);
        return p.getSql();
    }

    /** The text of a statement in this dialect's syntax; its values print as placeholders. */
    public String statementSql(StatementNode statement) throws Exception {
        SqlPrinter p = SqlPrinter.create(this);
        p.print((SqlStatement) statement);
        return p.getSql();
    }
}
