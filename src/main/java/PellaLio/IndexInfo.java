package PellaLio;

/** One column of an index; ordinal from 1, sortOrder "ASC" or "DESC". */
public class IndexInfo {
    public final String indexName;
    public final String column;
    public final boolean unique;
    public final boolean primaryKey;
    public final String sortOrder;
    public final int ordinal;

    public IndexInfo(String catalog, String schema, String table, String indexName, String column, boolean unique,
            boolean primaryKey, int type, String sortOrder, int ordinal, Object extra) {
        this.indexName = indexName;
        this.column = column;
        this.unique = unique;
        this.primaryKey = primaryKey;
        this.sortOrder = sortOrder;
        this.ordinal = ordinal;
    }
}
