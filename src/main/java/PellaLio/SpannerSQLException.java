package PellaLio;

/**
 * Spanner-specific error type; it adds nothing to OptionException.
 */
public class SpannerSQLException extends OptionException {

 
}
