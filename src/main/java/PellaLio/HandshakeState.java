package PellaLio;

/**
 * The steps of a server-side TLS handshake as HandshakeSession follows them.
 */
enum HandshakeState {
    IDLE_STATE,
    WAIT_CLIENT_HELLO_STATE,
    RECV_CLIENT_HELLO_STATE,
    SENT_SERVER_HELLO_STATE,
    RECV_KEY_CHANGE_STATE,
    HAND_SHAKE_DONE_STAGE
}
