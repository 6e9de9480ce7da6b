package PellaLio;

/**
 * The part that ends a statement for the statement visitors.
 */
public interface TerminatorNode {
}
