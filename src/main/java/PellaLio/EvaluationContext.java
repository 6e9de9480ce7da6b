package PellaLio;

/**
 * What a SQL function is evaluated in (the FunctionContext of a request).
 */
public interface EvaluationContext {
}
