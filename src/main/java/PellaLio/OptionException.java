package PellaLio;

/**
 * An error with a code and a message.
 */
public class OptionException extends Exception {
    private final String code;

    public OptionException() {
        this("", "");
    }

    public OptionException(String code, String message) {
        super(message);
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
