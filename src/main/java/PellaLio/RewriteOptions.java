package PellaLio;

/**
 * Options of a rewrite; the rewriters here take none.
 */
public class RewriteOptions {
}
