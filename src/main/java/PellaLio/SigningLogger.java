package PellaLio;

/**
 * Receives the signer's log messages.
 */
interface SigningLogger {
    int getLogLevel();

    boolean isEnabled();

    void log(int level, String message, String category);
}
