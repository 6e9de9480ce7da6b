package PellaLio;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Vector;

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

    /** Encodes the text as a URL form value (UTF-8, space as '+'). */
    public static String urlEncode(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    /** Splits "a=1&b" into names and values, "" for a name without '='. */
    public static void splitQuery(String query, Vector params, Vector values) {
        for (String part : query.split("&")) {
            int eq = part.indexOf('=');
            params.add(eq < 0 ? part : part.substring(0, eq));
            values.add(eq < 0 ? "" : part.substring(eq + 1));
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
