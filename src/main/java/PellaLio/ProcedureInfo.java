package PellaLio;

/** A routine: its name (none when a lookup found nothing), whether it is a stored procedure. */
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

    public boolean containsName(String name) {
        return this.name != null && this.name.equalsIgnoreCase(name);
    }
}
