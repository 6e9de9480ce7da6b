package PellaLio;

/** A call of a routine. */
public class ProcedureCall {
    private final ProcedureInfo routine;

    public ProcedureCall(ProcedureInfo routine) {
        this.routine = routine;
    }

    public ProcedureInfo getRoutine() {
        return routine;
    }
}
