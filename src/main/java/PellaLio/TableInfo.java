package PellaLio;

/**
 * One table or view of a metadata listing; type is "TABLE" or "VIEW".
 */
public class TableInfo {
    public final String catalog;
    public final String schema;
    public final String name;
    public final String type;
    public final String remarks;
    public final String owner;
    public final boolean system;
    public final Object extra;

    public TableInfo(String catalog, String schema, String name, String type, String remarks, String owner,
            boolean system, Object extra) {
        this.catalog = catalog;
        this.schema = schema;
        this.name = name;
        this.type = type;
        this.remarks = remarks;
        this.owner = owner;
        this.system = system;
        this.extra = extra;
    }
}
