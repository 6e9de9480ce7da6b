package PellaLio;

/** A statement a provider made. */
public interface StatementHandle {
    ProcedureCall getCall();

    void setOptions(ExecutionOptions options);
}
