/*
 * Runs the server side of a TLS handshake for one connection and routes application data around
 * it. The state field decides where data goes. In the idle state, sends go straight to the config
 * and received bytes go to the listener. start moves to waiting for the client hello, and the next
 * two received chunks are fed to the engine and advance the state to done. After that, sends pass
 * through the engine's write. Bytes sent while the handshake is in progress are held in pending
 * and flushed once it finishes. The engine calls back into this object to send records, deliver
 * decoded data, report errors and ask about certificates.
 */
package PellaLio;

import java.io.ByteArrayOutputStream;

final class HandshakeSession implements HandshakeEvents, SessionListener {
    /**
     * Starts idle, so before start is called the session passes data through untouched in both
     * directions.
     */
    private HandshakeState state = HandshakeState.IDLE_STATE;
    private HandshakeListener listener;
    private final TlsEngine engine;
    private final TlsConfig config;
    private final String connectionId;
    /** Data written while the handshake runs, sent once it is done. */
    private final ByteArrayOutputStream pending = new ByteArrayOutputStream();

    public HandshakeSession(String connectionId, TlsConfig config) {
        this.connectionId = connectionId;
        // The engine gets this object both as its event sink and as its session listener, so its
        // output comes back through sendToPeer and deliverData.
        this.engine = new TlsEngine(this, this);
        this.engine.setClientSide(false);

        if (config.getCertificateInfo() != null) {
            this.engine.setCertificate(((Integer) config.getCertificateInfo()[0]).intValue(),
                    (String) config.getCertificateInfo()[1],
                    (String) config.getCertificateInfo()[2],
                    (String) config.getCertificateInfo()[3]);
        }

        this.engine.applySettings(config.getEngineSettings());
        // Session settings are applied after engine settings, so on any overlap the session value
        // is the one left in force.
        this.engine.applySettings(config.getSessionSettings());
        this.engine.setVerifyPeer(false);
        this.config = config;
        this.state = HandshakeState.IDLE_STATE;
    }

    @Override
    public void start() {
        engine.beginHandshake();
        // The state is set after beginHandshake returns, so receiveData only expects the client
        // hello once the engine has been started.
        state = HandshakeState.WAIT_CLIENT_HELLO_STATE;
    }

    @Override
    public void sendData(byte[] data, int offset, int length) throws TlsException {
        // Three routes: after the handshake the data goes through the engine, while idle it goes
        // out raw, and in any handshake state it is buffered.
        if (state == HandshakeState.HAND_SHAKE_DONE_STAGE) {
            engine.write(data, offset, length, 1);
        } else if (state == HandshakeState.IDLE_STATE) {
            config.send(connectionId, data, offset, length);
        } else {
            pending.write(data, offset, length);
            // The early return skips the dataListener notification; buffered bytes are reported
            // when the flush calls sendData again.
            return;
        }

        if (config.dataListener != null) {
            config.dataListener.onDataSent(connectionId, data, offset, length);
        }
    }

    @Override
    public void receiveData(byte[] data, int offset, int length) throws TlsException {
        // The first chunk received after start is treated as the client hello, and the next as the
        // key exchange. The intermediate states mark which step the engine is processing during
        // each call.
        if (state == HandshakeState.WAIT_CLIENT_HELLO_STATE) {
            state = HandshakeState.RECV_CLIENT_HELLO_STATE;
            engine.processIncoming(data, offset, length);
            state = HandshakeState.SENT_SERVER_HELLO_STATE;
        } else if (state == HandshakeState.SENT_SERVER_HELLO_STATE) {
            state = HandshakeState.RECV_KEY_CHANGE_STATE;
            engine.processIncoming(data, offset, length);
            // The state becomes done before the flush, so the recursive sendData takes the engine
            // branch instead of buffering the bytes again.
            state = HandshakeState.HAND_SHAKE_DONE_STAGE;
            if (pending.size() > 0) {
                sendData(pending.toByteArray(), 0, pending.size());
                pending.reset();
            }
        } else if (state == HandshakeState.HAND_SHAKE_DONE_STAGE) {
            engine.processIncoming(data, offset, length);
        } else if (state == HandshakeState.IDLE_STATE) {
            // Idle data goes straight to the listener, so setListener must have been called before
            // any data arrives.
            listener.onData(data, offset, length);
        }
    }

    @Override
    public void setListener(HandshakeListener listener) {
        this.listener = listener;
    }

    @Override
    public void deliverData(byte[] data, int offset, int length) {
        listener.onData(data, offset, length);
    }

    @Override
    public void reportError(int errorCode, String message) {
        config.onError(connectionId, errorCode, message);
    }

    @Override
    public void approveCertificate(byte[] certData, String alias, String issuer, String subject, boolean[] approved) {
        // Sets the single out element, so every certificate the engine presents is reported as
        // approved.
        approved[0] = true;
    }

    @Override
    public void onHandshakeComplete() {
    }

    @Override
    public void sendToPeer(byte[] data, int offset, int length) {
        try {
            config.send(connectionId, data, offset, length);
        } catch (Exception e) {
            // This method declares no checked exceptions, so a failure from config.send is
            // rethrown wrapped in a RuntimeException.
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onSessionClosed() {
    }

    @Override
    public void onCertificateRequest(byte[] data, String peerName, String certType, String keyUsage, boolean[] approved) {
    }

    @Override
    public void notifyServerName(String serverName) {
        config.notifyServerName(connectionId, serverName);
    }
}
