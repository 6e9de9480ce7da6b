package PellaLio;

import java.util.List;

/** A dialect of SQL: the parse hooks of ALTER TABLE and column definitions, and SQL text generation. */
public abstract class SqlDialect {

    private final SqlSyntax syntax;

    protected SqlDialect() {
        this(SqlSyntax.STANDARD);
    }

    protected SqlDialect(SqlSyntax syntax) {
        this.syntax = syntax;
    }

    public SqlSyntax getSyntax() {
        return syntax;
    }

    /** ADD [COLUMN] definition, ... | ADD (definition, ...) | ADD constraint | ALTER [COLUMN] definition | DROP [COLUMN] name | RENAME [COLUMN] a TO b. */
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
            boolean parenthesized = state.accept("(");
            NodeList<ColumnDataType> columns = new NodeList<>();
            do {
                columns.add(parseColumnDefinition(state));
            } while (state.accept(","));
            if (parenthesized) {
                state.expect(")");
            }
            return new AddColumnsAction(columns, column, parenthesized);
        }
        if (state.accept("ALTER")) {
            return new AlterTableAction(AlterActionType.ALTER_COLUMN, new NodeList<>(List.of(parseColumnDefinition(state))));
        }
        boolean drop = state.accept("DROP");
        if (drop || state.accept("RENAME")) {
            state.accept("COLUMN");
            ColumnReference c = new ColumnReference(null, SqlParser.name(state));
            if (drop) {
                return new AlterTableAction(AlterActionType.DROP_COLUMN, new NodeList<>(List.of(c)));
            }
            state.expect("TO");
            return new RenameColumnAction(c, SqlParser.name(state));
        }
        throw state.error();
    }

    public ColumnDataType parseColumnDefinition(ParserState state) throws Exception {
        return SqlParser.columnDefinition(state);
    }

    /** The text of an ALTER TABLE action, after "ALTER TABLE name", with its leading space. */
    public String alterTableSql(AlterClause action) throws Exception {
        AlterTableAction a = (AlterTableAction) action;
        NodeList cols = a.getColumns();
        return switch (a.getActionType()) {
            case ADD_COLUMN -> {
                AddColumnsAction add = (AddColumnsAction) a;
                StringBuilder b = new StringBuilder(add.hasColumnKeyword() ? " ADD COLUMN" : " ADD");
                for (int i = 0; i < cols.size(); i++) {
                    String col = SqlFormatter.formatColumn((ColumnDataType) cols.get(i), syntax);
                    b.append(i > 0 ? "," + col : add.isParenthesized() ? " (" + col.substring(1) : col);
                }
                yield b.append(add.isParenthesized() ? ")" : "").toString();
            }
            case ALTER_COLUMN -> " ALTER COLUMN" + SqlFormatter.formatColumn((ColumnDataType) cols.get(0), syntax);
            case DROP_COLUMN -> " DROP COLUMN " + name(cols.get(0));
            case RENAME_COLUMN -> " RENAME COLUMN " + name(cols.get(0)) + " TO "
                    + SqlFormatter.formatName(((RenameColumnAction) a).getNewName(), this, syntax);
            case ADD_CONSTRAINT -> " ADD " + SqlFormatter.formatConstraint(((ConstraintAction) a).getConstraint(), this, syntax);
            default -> {
                AddReferenceAction r = (AddReferenceAction) a;
                yield " ADD " + SqlFormatter.formatConstraint(new TableConstraint(r.getName(), ConstraintKind.FOREIGN_KEY,
                        cols, r.getTable(), r.getReferencedColumns()), this, syntax);
            }
        };
    }

    private String name(Object column) {
        return SqlFormatter.formatName(((NamedExpression) column).getName(), this, syntax);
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

    public String expressionSql(SqlExpression node) throws Exception {
        SqlPrinter p = SqlPrinter.create(this);
        p.print(node);
        return p.getSql();
    }

    public String statementSql(StatementNode statement) throws Exception {
        SqlPrinter p = SqlPrinter.create(this);
        p.print((SqlStatement) statement);
        return p.getSql();
    }
}
