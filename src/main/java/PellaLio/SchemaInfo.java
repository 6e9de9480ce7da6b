package PellaLio;

/**
 * One schema of a metadata listing.
 */
public class SchemaInfo {
    public final String catalog;
    public final String schema;

    public SchemaInfo(String catalog, String schema, Object extra) {
        this.catalog = catalog;
        this.schema = schema;
    }
}
