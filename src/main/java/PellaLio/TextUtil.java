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
}
