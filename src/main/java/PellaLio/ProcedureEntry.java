package PellaLio;

/**
 * One procedure of a data session's metadata listing.
 */
class ProcedureEntry {
}
