package standin;

/**
 * Spanner's information_schema views (PostgreSQL dialect) in the schema spanner_catalog, over
 * PostgreSQL's catalogs and its information_schema; only user schemas show, public as ''.
 */
final class CatalogViews {

    private CatalogViews() {
    }

    private static String schema(String column) {
        return "CASE " + column + " WHEN 'public' THEN '' ELSE " + column + "::text END";
    }

    private static String user(String column) {
        return column + "::text !~ '^(pg_|information_schema$|spanner_catalog$)'";
    }

    /** A view over PostgreSQL's view of the same name: *_catalog is '', *_schema is mapped, positions bigint. */
    private static String mapped(String name, String columns, String extra) {
        java.util.List<String> parts = new java.util.ArrayList<>();
        String first = null;
        for (String c : columns.split(",")) {
            if (c.endsWith("_schema"))
                first = first == null ? c : first;
            parts.add((c.endsWith("_catalog") ? "''::text" : c.endsWith("_schema") ? schema(c)
                    : c + (c.contains("position") ? "::bigint" : "::text")) + " AS " + c);
        }
        if (extra != null)
            parts.add(extra);
        return "CREATE VIEW spanner_catalog." + name + " AS SELECT " + String.join(", ", parts)
                + " FROM information_schema." + name + " WHERE " + user(first) + ";\n";
    }

    /** The SQL that drops and recreates the views. */
    static String sql() {
        String rel = " FROM pg_class c JOIN pg_namespace n ON n.oid = c.relnamespace ";
        String names = "''::text AS table_catalog, " + schema("n.nspname") + " AS table_schema, "
                + "c.relname::text AS table_name, ";
        String index = " FROM pg_index x JOIN pg_class c ON c.oid = x.indrelid JOIN pg_class ic ON ic.oid = x.indexrelid"
                + " JOIN pg_namespace n ON n.oid = c.relnamespace ";
        String indexName = "CASE WHEN x.indisprimary THEN 'PRIMARY_KEY' ELSE ic.relname::text END AS index_name, "
                + "CASE WHEN x.indisprimary THEN 'PRIMARY_KEY' ELSE 'INDEX' END AS index_type, ";
        String nullable = "CASE WHEN a.attnotnull THEN 'NO' ELSE 'YES' END AS is_nullable, "
                + "format_type(a.atttypid, a.atttypmod) AS spanner_type";
        return "DROP SCHEMA IF EXISTS spanner_catalog CASCADE;\nCREATE SCHEMA spanner_catalog;\n"
                + "CREATE VIEW spanner_catalog.schemata AS SELECT ''::text AS catalog_name, " + schema("nspname")
                + " AS schema_name, pg_get_userbyid(nspowner)::text AS schema_owner FROM pg_namespace WHERE "
                + user("nspname") + ";\n"
                + "CREATE VIEW spanner_catalog.tables AS SELECT " + names
                + "CASE c.relkind WHEN 'v' THEN 'VIEW' ELSE 'BASE TABLE' END AS table_type, "
                + "NULL::text AS parent_table_name, NULL::text AS on_delete_action, 'COMMITTED'::text AS spanner_state"
                + rel + "WHERE c.relkind IN ('r', 'p', 'v') AND " + user("n.nspname") + ";\n"
                + "CREATE VIEW spanner_catalog.columns AS SELECT " + names + "a.attname::text AS column_name, "
                + "row_number() OVER (PARTITION BY c.oid ORDER BY a.attnum) AS ordinal_position, "
                + "pg_get_expr(d.adbin, d.adrelid) AS column_default, format_type(a.atttypid, NULL) AS data_type, "
                + nullable + rel + "JOIN pg_attribute a ON a.attrelid = c.oid "
                + "LEFT JOIN pg_attrdef d ON d.adrelid = a.attrelid AND d.adnum = a.attnum "
                + "WHERE a.attnum > 0 AND NOT a.attisdropped AND c.relkind IN ('r', 'p', 'v') AND "
                + user("n.nspname") + ";\n"
                + "CREATE VIEW spanner_catalog.indexes AS SELECT " + names + indexName
                + "''::text AS parent_table_name, CASE WHEN x.indisunique THEN 'YES' ELSE 'NO' END AS is_unique, "
                + "'NO'::text AS is_null_filtered, 'READ_WRITE'::text AS index_state, "
                + "'NO'::text AS spanner_is_managed" + index + "WHERE " + user("n.nspname") + ";\n"
                + "CREATE VIEW spanner_catalog.index_columns AS SELECT " + names + indexName
                + "a.attname::text AS column_name, CASE WHEN k.ord <= x.indnkeyatts THEN k.ord END AS ordinal_position, "
                + "CASE WHEN k.ord > x.indnkeyatts THEN NULL WHEN x.indoption[(k.ord - 1)::int] & 1 = 1 THEN 'DESC' "
                + "ELSE 'ASC' END AS column_ordering, " + nullable + index
                + "CROSS JOIN LATERAL unnest(x.indkey::int2[]) WITH ORDINALITY AS k(attnum, ord) "
                + "JOIN pg_attribute a ON a.attrelid = c.oid AND a.attnum = k.attnum WHERE " + user("n.nspname") + ";\n"
                + mapped("table_constraints", "constraint_catalog,constraint_schema,constraint_name,table_catalog,"
                        + "table_schema,table_name,constraint_type,is_deferrable,initially_deferred,enforced",
                        "'COMMITTED'::text AS spanner_state")
                + mapped("key_column_usage", "constraint_catalog,constraint_schema,constraint_name,table_catalog,"
                        + "table_schema,table_name,column_name,ordinal_position,position_in_unique_constraint",
                        null)
                + mapped("referential_constraints", "constraint_catalog,constraint_schema,constraint_name,"
                        + "unique_constraint_catalog,unique_constraint_schema,unique_constraint_name,match_option,"
                        + "update_rule,delete_rule", "'COMMITTED'::text AS spanner_state")
                + mapped("constraint_column_usage", "table_catalog,table_schema,table_name,column_name,"
                        + "constraint_catalog,constraint_schema,constraint_name", null);
    }
}
