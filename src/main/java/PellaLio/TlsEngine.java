package PellaLio;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.Map;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLEngineResult;
import javax.net.ssl.SSLEngineResult.HandshakeStatus;
import javax.net.ssl.SSLEngineResult.Status;
import javax.net.ssl.SSLException;

/** One TLS endpoint over the JDK's SSLEngine. */
final class TlsEngine {
    private final HandshakeEvents events;
    private final SessionListener listener;
    private boolean clientSide;
    private boolean verifyPeer;
    private String[] protocols;
    private SSLContext context;
    private SSLEngine engine;
    private ByteBuffer netIn = ByteBuffer.allocate(0);
    private ByteBuffer appIn;

    TlsEngine(HandshakeEvents events, SessionListener listener) {
        this.events = events;
        this.listener = listener;
    }

    void setClientSide(boolean clientSide) {
        this.clientSide = clientSide;
    }

    void setVerifyPeer(boolean verifyPeer) {
        this.verifyPeer = verifyPeer;
    }

    /** Takes the "protocols" setting, e.g. TLSv1.2 (comma separated). */
    void applySettings(Map<String, String> settings) {
        if (settings.get("protocols") != null)
            protocols = settings.get("protocols").split(",");
    }

    void setCertificate(int format, String file, String password, String subject) {
        context = createContext(format, file, password, subject);
    }

    /** Loads a PKCS#12 (format 2) or PEM (format 6) key and chain; a subject picks the key. */
    static SSLContext createContext(int format, String file, String password, String subject) {
        try {
            char[] pass = (password == null ? "" : password).toCharArray();
            KeyStore store = KeyStore.getInstance("PKCS12");
            if (format == 2) {
                try (InputStream in = new FileInputStream(file)) {
                    store.load(in, pass);
                }
            } else {
                PemKeyReader pem = new PemKeyReader(file, pass);
                store.load(null, null);
                store.setKeyEntry("key", pem.getPrivateKey(), pass, pem.getCertificates());
            }
            for (String alias : Collections.list(store.aliases())) {
                if (!store.isKeyEntry(alias) || !StringUtils.isEmpty(subject) && !((X509Certificate) store
                        .getCertificate(alias)).getSubjectX500Principal().getName().contains(subject))
                    store.deleteEntry(alias);
            }
            if (store.size() == 0)
                throw Messages.exception("TlsException", "No private key for the subject \"{0}\".", new Object[]{subject});
            KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keys.init(store, pass);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(keys.getKeyManagers(), null, null);
            return context;
        } catch (Exception e) {
            throw new TlsException(Messages.format("The certificate \"{0}\" cannot be loaded: {1}",
                    new Object[]{file, e.getMessage()}), e);
        }
    }

    void beginHandshake() {
        try {
            engine = context.createSSLEngine();
            engine.setUseClientMode(clientSide);
            engine.setNeedClientAuth(verifyPeer);
            if (protocols != null)
                engine.setEnabledProtocols(protocols);
            appIn = ByteBuffer.allocate(engine.getSession().getApplicationBufferSize());
            engine.beginHandshake();
        } catch (Exception e) {
            throw fail(e);
        }
        processIncoming(new byte[0], 0, 0);
    }

    /** Takes records read from the peer: the handshake goes on, their data is forwarded. */
    void processIncoming(byte[] data, int offset, int length) throws TlsException {
        netIn = ByteBuffer.allocate(netIn.remaining() + length).put(netIn).put(data, offset, length).flip();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            while (true) {
                HandshakeStatus status = engine.getHandshakeStatus();
                if (status == HandshakeStatus.NEED_TASK) {
                    engine.getDelegatedTask().run();
                } else if (status == HandshakeStatus.NEED_WRAP) {
                    wrap(ByteBuffer.allocate(0), out);
                } else {
                    SSLEngineResult r = engine.unwrap(netIn, appIn);
                    if (r.getStatus() == Status.BUFFER_OVERFLOW) {
                        appIn = ByteBuffer.allocate(appIn.capacity() * 2).put(appIn.flip());
                        continue;
                    }
                    if (appIn.position() > 0)
                        events.deliverData(appIn.array(), 0, appIn.position());
                    appIn.clear();
                    if (r.getHandshakeStatus() == HandshakeStatus.FINISHED)
                        listener.onHandshakeComplete();
                    if (r.getStatus() == Status.CLOSED)
                        listener.onSessionClosed();
                    status = engine.getHandshakeStatus();
                    if (r.getStatus() != Status.OK || r.bytesConsumed() == 0
                            && (status == HandshakeStatus.NEED_UNWRAP || status == HandshakeStatus.NOT_HANDSHAKING))
                        break;
                }
            }
        } catch (SSLException e) {
            throw fail(e);
        } finally {
            send(out);
        }
    }

    /** Sends data to the peer as records of the given type; the daemon writes application data (1). */
    void write(byte[] data, int offset, int length, int recordType) throws TlsException {
        ByteBuffer src = ByteBuffer.wrap(data, offset, length);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            do {
                wrap(src, out);
            } while (src.hasRemaining());
        } catch (SSLException e) {
            throw fail(e);
        }
        send(out);
    }

    private void wrap(ByteBuffer src, ByteArrayOutputStream out) throws SSLException {
        ByteBuffer net = ByteBuffer.allocate(engine.getSession().getPacketBufferSize());
        SSLEngineResult r = engine.wrap(src, net);
        out.write(net.array(), 0, net.position());
        if (r.getStatus() != Status.OK)
            throw new SSLException("The TLS session is " + r.getStatus());
        if (r.getHandshakeStatus() == HandshakeStatus.FINISHED)
            listener.onHandshakeComplete();
    }

    private void send(ByteArrayOutputStream out) {
        if (out.size() > 0)
            events.sendToPeer(out.toByteArray(), 0, out.size());
    }

    private TlsException fail(Exception e) {
        listener.reportError(1, e.getMessage());
        return new TlsException(e.getMessage(), e);
    }
}
