package PellaLio;

/**
 * Formats a value for use in a URL.
 */
interface UrlValueFormatter {
    String format(String value, String[] args) throws OptionException;
}
