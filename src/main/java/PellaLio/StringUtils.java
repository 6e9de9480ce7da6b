package PellaLio;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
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

    public static int parseInt(String value) {
        return toInt(value, 0);
    }

    public static short parseShort(String value, short defaultValue) {
        return (short) toInt(value, defaultValue);
    }

    public static boolean contains(String[] values, String value, boolean ignoreCase) {
        for (String v : values) {
            if (ignoreCase ? equalsIgnoreCase(v, value) : v.equals(value)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isFile(String path) {
        return new File(path).isFile();
    }

    /** The file name's extension with its dot (".pfx"), or "". */
    public static String fileExtension(String path) {
        String name = new File(path).getName();
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot);
    }

    public static String[] split(String text, String separator) {
        return text.split(java.util.regex.Pattern.quote(separator));
    }

    /** Appends the message as one line to the file; does nothing without a file. */
    public static void writeLog(String message, String file) throws OptionException {
        if (isEmpty(file)) {
            return;
        }
        try (FileWriter w = new FileWriter(file, true)) {
            w.write(message + System.lineSeparator());
        } catch (IOException e) {
            throw Messages.exception("IOException", "{0}", new Object[]{e.getMessage()});
        }
    }

    /** Hides the values of password, token and secret keys in a connection string. */
    public static String maskPassword(String text) {
        return text == null ? null
                : text.replaceAll("(?i)((?:password|pwd|token|secret)[^=;\"]*=)([^;\"]*)", "$1********");
    }

    /** The exception's message, or its class name when it has none. */
    public static String describe(Throwable t) {
        return t.getMessage() != null ? t.getMessage() : t.getClass().getName();
    }

    /** Replaces every match of the regular expression; null stays null. */
    public static String replaceAll(String text, String regex, String replacement) {
        return text == null ? null : text.replaceAll(regex, replacement);
    }
}
