package PellaLio;

/**
 * One index of a data session's metadata listing.
 */
class IndexEntry {
}
