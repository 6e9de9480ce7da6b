package PellaLio;

/**
 * An error raised by the driver.
 */
public class DriverException extends OptionException {
    public DriverException(String code, String message) {
        super(code, message);
    }
}
