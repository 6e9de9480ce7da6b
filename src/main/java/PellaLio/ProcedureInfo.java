package PellaLio;

/**
 * A routine: its catalog, schema and name, and whether it is a stored procedure; a lookup that
 * found nothing has no name.
 */
public class ProcedureInfo {
    public final String catalog;
    public final String schema;
    public final String name;
    private final boolean storedProcedure;

    public ProcedureInfo(String catalog, String schema, String name, boolean storedProcedure) {
        this.catalog = catalog;
        this.schema = schema;
        this.name = name;
        this.storedProcedure = storedProcedure;
    }

    public boolean isStoredProcedure() {
        return storedProcedure;
    }

    /** True when this routine has the name, without case. */
    public boolean containsName(String name) {
        return this.name != null && this.name.equalsIgnoreCase(name);
    }
}
