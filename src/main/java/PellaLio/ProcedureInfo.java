package PellaLio;

/**
 * A routine: its name (a lookup that found nothing has none) and whether it is a stored procedure.
 */
public class ProcedureInfo {
    public final String name;
    private final boolean storedProcedure;

    public ProcedureInfo(String catalog, String schema, String name, boolean storedProcedure) {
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
