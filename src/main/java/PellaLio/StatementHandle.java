package PellaLio;

/**
 * A statement a provider made: the procedure it calls, if any, and the options of its next run.
 */
public interface StatementHandle {
    ProcedureCall getCall();

    void setOptions(ExecutionOptions options);
}
