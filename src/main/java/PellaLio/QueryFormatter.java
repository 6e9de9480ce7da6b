package PellaLio;

import java.util.ArrayList;
import java.util.List;

/** Fills a metadata query's {0} with a filter whose values go to the statement as parameters. */
public class QueryFormatter {
    private static final ThreadLocal<Object[]> last = new ThreadLocal<>();

    public static String format(String sql, String catalog, String schema, String table, String[] types) {
        return format(sql, "basecatalogname", catalog, "baseschemaname", schema, "basetablename", table, types);
    }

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

    /** The values, if this thread formatted this text last. */
    @SuppressWarnings("unchecked")
    static List<Object> takeParameters(String sql) {
        Object[] entry = last.get();
        last.remove();
        return entry != null && entry[0] == sql ? (List<Object>) entry[1] : new ArrayList<>();
    }

    public static ColumnInfo createColumnInfo(int ordinal, String catalog, String schema, String table, String name,
            String typeName, String nullable, String key) {
        return new ColumnInfo(ordinal, name, SqlTypeMapper.toSqlType(typeName), "YES".equalsIgnoreCase(nullable),
                "true".equalsIgnoreCase(key));
    }
}
