package PellaLio;

/** The caller's options for one run of a statement. */
public class ExecutionOptions {
}
