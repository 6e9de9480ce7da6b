package PellaLio;

/**
 * An error raised by a component, with its code.
 */
public class ComponentException extends OptionException {
    public ComponentException(String code, String message) {
        super(code, message);
    }
}
