package PellaLio;

/**
 * One table or view of a metadata listing (Spanner keeps no remarks or owner).
 */
public class TableInfo {
    public final String catalog;
    public final String schema;
    public final String name;
    public final String type;

    public TableInfo(String catalog, String schema, String name, String type, String remarks, String owner,
            boolean system, Object extra) {
        this.catalog = catalog;
        this.schema = schema;
        this.name = name;
        this.type = type;
    }
}
