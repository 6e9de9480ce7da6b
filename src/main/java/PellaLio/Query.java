package PellaLio;

/**
 * A query: a SELECT or a UNION of queries.
 */
public abstract class Query extends QueryNode {
}
