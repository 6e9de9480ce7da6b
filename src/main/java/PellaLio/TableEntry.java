package PellaLio;

/**
 * One table of a data session's metadata listing.
 */
class TableEntry {
}
