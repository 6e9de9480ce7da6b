package PellaLio;

/**
 * A connection's TLS session as its owner drives it, and the data its engine hands back.
 */
interface HandshakeEvents {
    /** Begins the handshake: from now on the connection's bytes are TLS records. */
    void start();

    /** Sends bytes to the peer (as records once the handshake is done). */
    void sendData(byte[] data, int offset, int length) throws TlsException;

    /** Takes bytes read from the peer; their data goes to the listener. */
    void receiveData(byte[] data, int offset, int length) throws TlsException;

    void setListener(HandshakeListener listener);

    void deliverData(byte[] data, int offset, int length);

    void sendToPeer(byte[] data, int offset, int length);
}
