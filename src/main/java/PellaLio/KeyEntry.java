package PellaLio;

/**
 * One key of a data session's metadata listing.
 */
class KeyEntry {
}
