package PellaLio;

/**
 * Base of the output sinks.
 */
interface BaseSink {
}
