package PellaLio;

/**
 * Base of the visitors.
 */
public interface BaseVisitor {
}
