package PellaLio;

/**
 * A clause of a SELECT that a rewriter asks its context about.
 */
public enum ClauseType {
    Having
}
