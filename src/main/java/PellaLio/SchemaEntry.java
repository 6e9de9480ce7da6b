package PellaLio;

/**
 * One schema of a data session's metadata listing.
 */
class SchemaEntry {
}
