package PellaLio;

/**
 * A statement to be prepared by a data session.
 */
class StatementRequest {
}
