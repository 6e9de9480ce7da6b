package PellaLio;

import java.util.ArrayList;
import java.util.List;

/**
 * Fills the {0} slot of a metadata query with its filter: "WHERE column LIKE $1 AND ..." for each
 * value given (JDBC patterns), "column IN (...)" for the types. The values go as parameters: the
 * statement whose SQL is set to the text just formatted takes them (takeParameters).
 */
public class QueryFormatter {
    private static final ThreadLocal<Object[]> last = new ThreadLocal<>();

    /** The filter on the catalog, schema, table and table types of a listing. */
    public static String format(String sql, String catalog, String schema, String table, String[] types) {
        return format(sql, "basecatalogname", catalog, "baseschemaname", schema, "basetablename", table, types);
    }

    /** The filter from column and value pairs; a null value adds no condition. */
    public static String format(String sql, String column1, String value1, String column2, String value2,
            String column3, String value3, String[] types) {
        List<Object> values = new ArrayList<>();
        StringBuilder filter = new StringBuilder();
        String[] pairs = { column1, value1, column2, value2, column3, value3 };
        for (int i = 0; i < pairs.length; i += 2) {
            if (pairs[i + 1] != null) {
                values.add(pairs[i + 1]);
                filter.append(filter.length() == 0 ? "WHERE " : " AND ").append(pairs[i]).append(" LIKE $")
                        .append(values.size());
            }
        }
        if (types != null && types.length > 0) {
            filter.append(filter.length() == 0 ? "WHERE " : " AND ").append("tabletype IN (");
            for (int i = 0; i < types.length; i++) {
                values.add(types[i]);
                filter.append(i == 0 ? "$" : ", $").append(values.size());
            }
            filter.append(')');
        }
        String text = sql.replace("{0}", filter);
        last.set(new Object[] { text, values });
        return text;
    }

    /** The values of the filter of this text, when it is the one this thread formatted last; else none. */
    @SuppressWarnings("unchecked")
    static List<Object> takeParameters(String sql) {
        Object[] entry = last.get();
        last.remove();
        return entry != null && entry[0] == sql ? (List<Object>) entry[1] : new ArrayList<>();
    }

    /** A column from a row of the columns query: "YES" is nullable, "true" a key column. */
    public static ColumnInfo createColumnInfo(int ordinal, String catalog, String schema, String table, String name,
            String typeName, String nullable, String key) {
        return new ColumnInfo(ordinal, catalog, schema, table, name, typeName, SqlTypeMapper.toSqlType(typeName),
                "YES".equalsIgnoreCase(nullable), "true".equalsIgnoreCase(key));
    }
}
