package PellaLio;

/**
 * One column of a data session's metadata listing.
 */
class ColumnEntry {
}
