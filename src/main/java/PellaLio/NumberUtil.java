package PellaLio;

/**
 * Number helpers.
 */
public final class NumberUtil {

    private NumberUtil() {
    }

    /** A number's value, or a text's parsed value, as a double; the default otherwise. */
    public static double toDouble(Object value, double defaultValue) {
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        try {
            return value == null ? defaultValue : Double.parseDouble(value.toString().trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }
}
