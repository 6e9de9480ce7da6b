package PellaLio;

/**
 * One schema of a metadata listing (Spanner keeps nothing more of a schema).
 */
public class SchemaInfo {
    public final String catalog;
    public final String schema;

    public SchemaInfo(String catalog, String schema, Object extra) {
        this.catalog = catalog;
        this.schema = schema;
    }
}
