package PellaLio;

/**
 * One primary key of a data session's metadata listing.
 */
class PrimaryKeyEntry {
}
