package PellaLio;

/**
 * The caller's options for one run of a statement, handed on with its request.
 */
public class ExecutionOptions {
}
