package PellaLio;

/**
 * The result of fetching from a prepared command.
 */
class FetchResult {
}
