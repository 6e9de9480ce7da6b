package PellaLio;

/**
 * The result of running a query.
 */
class QueryResult {
}
