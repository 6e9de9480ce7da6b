package PellaLio;

/**
 * Text helpers of the driver's request path.
 */
public class TextUtil {
    public static boolean isEmpty(String s) {
        return StringUtils.isEmpty(s);
    }

    public static String format(String template, Object[] args) {
        return Messages.format(template, args);
    }

    public static String formatArg(String template, Object arg) {
        return Messages.format(template, new Object[] {arg});
    }

    /** The number the text holds, or the default when it holds none. */
    public static long parseLong(String text, long defaultValue) {
        try {
            return text == null ? defaultValue : Long.parseLong(text.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /** The text without surrounding blanks; null stays null. */
    public static String normalize(String text) {
        return text == null ? null : text.trim();
    }

    public static String asString(Object value) {
        return value == null ? null : value.toString();
    }
}
