package PellaLio;

/**
 * A statement a data session has prepared.
 */
class PreparedCommand {
}
