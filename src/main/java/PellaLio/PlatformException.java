package PellaLio;

/**
 * An error of a platform operation, with a numeric code.
 */
public class PlatformException extends Exception {
    private final int code;

    public PlatformException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /** The message of the error, or its class name when it has none. */
    public static String describe(Throwable e) {
        return e.getMessage() != null ? e.getMessage() : e.getClass().getName();
    }
}
