package PellaLio;

/**
 * What references are checked against.
 */
public interface ValidationContext {
}
