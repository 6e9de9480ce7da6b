package PellaLio;

/**
 * Helpers for SQL identifiers.
 */
public class IdentifierUtils {

    /** True when the two names are the same without case (two nulls are the same). */
    public static boolean namesEqual(String a, String b) {
        return StringUtils.equalsIgnoreCase(a, b);
    }
}
