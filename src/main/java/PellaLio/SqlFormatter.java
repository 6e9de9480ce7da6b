package PellaLio;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Text of the SQL tree's parts that need no parameters: names, column definitions, constraints.
 */
public final class SqlFormatter {

    /** Functions written without parentheses when they have no arguments. */
    private static final Set<String> NILADIC = new HashSet<String>(Arrays.asList(
            "CURRENT_TIMESTAMP", "CURRENT_DATE", "CURRENT_TIME", "CURRENT_USER", "LOCALTIME",
            "LOCALTIMESTAMP"));

    private SqlFormatter() {
    }

    public static boolean isNiladic(String name) {
        return NILADIC.contains(name.toUpperCase());
    }

    /** The name as it is, or quoted by the dialect (or the syntax) when it must be. */
    public static String formatName(String name, SqlDialect dialect, SqlSyntax syntax) {
        if (name.matches("[A-Za-z_][A-Za-z0-9_]*") && !SqlParser.isReserved(name)) {
            return name;
        }
        String p = syntax.getQuotePrefix();
        String s = syntax.getQuoteSuffix();
        if (dialect != null) {
            return dialect.quoteName(name, p, s);
        }
        return p + name.replace(s, s + s) + s;
    }

    /** [[catalog.]schema.]name of the table. */
    public static String formatTableName(TableRef t, SqlDialect dialect, SqlSyntax syntax) {
        StringBuilder b = new StringBuilder();
        for (String part : new String[] { t.getCatalog(), t.getSchema(), t.getName() }) {
            if (part != null) {
                b.append(b.length() > 0 ? "." : "").append(formatName(part, dialect, syntax));
            }
        }
        return b.toString();
    }

    /** (a, b, ...) of the columns' names. */
    public static String formatColumns(List<?> columns, SqlDialect dialect, SqlSyntax syntax) {
        StringBuilder b = new StringBuilder("(");
        for (Object c : columns) {
            String name = c instanceof NamedExpression ? ((NamedExpression) c).getName() : String.valueOf(c);
            b.append(b.length() > 1 ? ", " : "").append(formatName(name, dialect, syntax));
        }
        return b.append(')').toString();
    }

    /** " name TYPE(precision, scale) NOT NULL PRIMARY KEY", with its leading space. */
    public static String formatColumn(ColumnDataType c, SqlSyntax syntax) {
        StringBuilder b = new StringBuilder(" ").append(formatName(c.name, null, syntax));
        b.append(' ').append(c.typeName);
        if (!StringUtils.isEmpty(c.precision)) {
            b.append('(').append(c.precision);
            if (!StringUtils.isEmpty(c.scale)) {
                b.append(", ").append(c.scale);
            }
            b.append(')');
        }
        if (!StringUtils.isEmpty(c.params)) {
            b.append(c.params.startsWith("(") ? c.params : "(" + c.params + ")");
        }
        if (c.notNull) {
            b.append(" NOT NULL");
        }
        if (c.primaryKey) {
            b.append(" PRIMARY KEY");
        }
        return b.toString();
    }

    /** [CONSTRAINT name] PRIMARY KEY (..) | UNIQUE (..) | FOREIGN KEY (..) REFERENCES t (..). */
    public static String formatConstraint(TableConstraint c, SqlDialect dialect, SqlSyntax syntax) {
        StringBuilder b = new StringBuilder();
        if (c.getName() != null) {
            b.append("CONSTRAINT ").append(formatName(c.getName(), dialect, syntax)).append(' ');
        }
        b.append(c.getKind() == ConstraintKind.PRIMARY_KEY ? "PRIMARY KEY "
                : c.getKind() == ConstraintKind.UNIQUE ? "UNIQUE " : "FOREIGN KEY ");
        b.append(formatColumns(c.getColumns(), dialect, syntax));
        if (c.getKind() == ConstraintKind.FOREIGN_KEY) {
            b.append(" REFERENCES ").append(formatTableName(c.getReferencedTable(), dialect, syntax))
                    .append(' ').append(formatColumns(c.getReferencedColumns(), dialect, syntax));
        }
        return b.toString();
    }

    /** Prints the function call with the printer and returns its text. */
    public static String formatFunction(FunctionCall f, SqlPrinter p) throws Exception {
        int start = p.getSql().length();
        p.print(f);
        return p.getSql().substring(start);
    }
}
