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

    /** The text, or the default when the text is empty. */
    public static String ifEmpty(String s, String defaultValue) {
        return isEmpty(s) ? defaultValue : s;
    }

    /** Replaces each {i} of the template with the i-th argument. */
    public static String format(String template, Object[] args) {
        return Messages.format(template, args);
    }
}
