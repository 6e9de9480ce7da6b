package PellaLio;

/**
 * A connection's TLS session as its owner drives it, and the data the engine hands back to it.
 */
interface HandshakeEvents {
    /** Begins the handshake: from now on the connection's bytes are TLS records. */
    void start();

    /** Sends plain bytes to the peer (encrypted once the handshake is done). */
    void handleIncomingData(byte[] data, int offset, int length) throws TlsException;

    /** Takes bytes read from the peer; their plain content goes to the listener. */
    void handleHandshakeData(byte[] data, int offset, int length) throws TlsException;

    void setListener(HandshakeListener listener);

    /** Called by the engine with decrypted application data. */
    void forwardRecord(byte[] data, int offset, int length);

    /** Called by the engine with TLS records to send to the peer. */
    void writeToEngine(byte[] data, int offset, int length);
}
