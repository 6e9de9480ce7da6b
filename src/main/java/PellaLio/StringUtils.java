package PellaLio;

/**
 * String helpers shared by the driver and the daemon.
 */
public class StringUtils {
    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static boolean isNullOrEmpty(String s) {
        return isEmpty(s);
    }

    public static boolean equalsIgnoreCase(String a, String b) {
        return a == null ? b == null : a.equalsIgnoreCase(b);
    }

    /** "true", "yes", "on" and "1" are true, other text false; null gives the default. */
    public static boolean toBoolean(Object value, boolean defaultValue) {
        if (value == null) {
            return defaultValue;
        }
        String s = value.toString().trim();
        return s.equalsIgnoreCase("true") || s.equalsIgnoreCase("yes") || s.equalsIgnoreCase("on") || s.equals("1");
    }

    public static int toInt(String value, int defaultValue) {
        try {
            return value == null ? defaultValue : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /**
     * Reads "Key=Value;Key=Value" into the properties, keys and values trimmed; with keepExisting
     * a key the set already holds keeps its value.
     */
    public static void loadProperties(String text, PropertySet properties, boolean keepExisting) {
        for (String pair : text == null ? new String[0] : text.split(";")) {
            int eq = pair.indexOf('=');
            String key = eq > 0 ? pair.substring(0, eq).trim() : "";
            if (!key.isEmpty() && !(keepExisting && properties.get(key) != null)) {
                properties.set(key, pair.substring(eq + 1).trim());
            }
        }
    }
}
