package PellaLio;

/**
 * Base of the connection event listeners.
 */
public interface ConnectionEventBase {
}
