package PellaLio;

/**
 * The catalog and schema that unqualified table references take.
 */
public class DefaultNames implements ValidationContext {

    private final String catalog;
    private final String schema;

    public DefaultNames(String catalog, String schema) {
        this.catalog = catalog;
        this.schema = schema;
    }

    public String getCatalog() {
        return catalog;
    }

    public String getSchema() {
        return schema;
    }
}
