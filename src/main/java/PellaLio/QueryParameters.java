package PellaLio;

/**
 * The parameter values of a query.
 */
class QueryParameters {
}
