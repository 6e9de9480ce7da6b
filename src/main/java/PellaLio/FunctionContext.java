package PellaLio;

/**
 * The context that SQL functions and the results of a request are evaluated in.
 */
public class FunctionContext {
}
