package PellaLio;

/**
 * One catalog of a data session's metadata listing.
 */
class CatalogEntry {
}
