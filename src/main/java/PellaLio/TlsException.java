package PellaLio;

/**
 * A failure of TLS: a certificate that cannot be loaded or a handshake or record that fails.
 */
class TlsException extends RuntimeException {
    TlsException(String message, Throwable cause) {
        super(message, cause);
    }
}
