package PellaLio;

/**
 * Receives the plain bytes a session reads from its peer.
 */
interface HandshakeListener {
    void onData(byte[] data, int offset, int length);
}
