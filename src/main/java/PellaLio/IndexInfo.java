package PellaLio;

/**
 * One column of an index; ordinal counts from 1 and sortOrder is "ASC" or "DESC".
 */
public class IndexInfo {
    public final String catalog;
    public final String schema;
    public final String table;
    public final String indexName;
    public final String column;
    public final boolean unique;
    public final boolean primaryKey;
    public final String sortOrder;
    public final int ordinal;

    public IndexInfo(String catalog, String schema, String table, String indexName, String column, boolean unique,
            boolean primaryKey, int type, String sortOrder, int ordinal, Object extra) {
        this.catalog = catalog;
        this.schema = schema;
        this.table = table;
        this.indexName = indexName;
        this.column = column;
        this.unique = unique;
        this.primaryKey = primaryKey;
        this.sortOrder = sortOrder;
        this.ordinal = ordinal;
    }
}
