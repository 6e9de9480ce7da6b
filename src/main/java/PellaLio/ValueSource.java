package PellaLio;

/**
 * A source of a value.
 */
interface ValueSource {
}
