package PellaLio;

/** One table or view of a metadata listing. */
public class TableInfo {
    public final String name;
    public final String type;

    public TableInfo(String catalog, String schema, String name, String type, String remarks, String owner,
            boolean system, Object extra) {
        this.name = name;
        this.type = type;
    }
}
