package PellaLio;

/** One schema of a metadata listing. */
public class SchemaInfo {
    public final String schema;

    public SchemaInfo(String catalog, String schema, Object extra) {
        this.schema = schema;
    }
}
