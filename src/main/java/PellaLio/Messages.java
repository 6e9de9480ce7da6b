package PellaLio;

/**
 * Message texts and the errors made from them.
 */
public class Messages {
    public static String get(String text) {
        return text;
    }

    /** Replaces each {i} of the template with the i-th argument. */
    public static String format(String template, Object[] args) {
        String result = template;
        for (int i = 0; args != null && i < args.length; i++) {
            result = result.replace("{" + i + "}", String.valueOf(args[i]));
        }
        return result;
    }

    public static OptionException exception(String code, String template, Object[] args) {
        return new OptionException(code, format(get(template), args));
    }
}
