package PellaLio;

/** Helpers for SQL identifiers. */
public class IdentifierUtils {

    public static boolean namesEqual(String a, String b) {
        return StringUtils.equalsIgnoreCase(a, b);
    }
}
