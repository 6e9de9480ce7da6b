package PellaLio;

/**
 * One function of a data session's metadata listing.
 */
class FunctionEntry {
}
