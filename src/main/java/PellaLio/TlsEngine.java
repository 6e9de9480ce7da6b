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
import javax.net.ssl.SSLException;

/**
 * One TLS endpoint over the JDK's SSLEngine: records in through processIncoming, their plain
 * data out through forwardRecord; plain data in through write, records out through writeToEngine.
 */
final class TlsEngine {
    /** Certificate formats of setCertificate: a PKCS#12 (.pfx) file, a PEM file with certificate and key. */
    static final int FORMAT_PFX = 2;
    static final int FORMAT_PEM = 6;

    private static final ByteBuffer EMPTY = ByteBuffer.allocate(0);

    private final HandshakeEvents events;
    private final SessionListener listener;
    private boolean clientSide;
    private boolean verifyPeer;
    private String[] protocols;
    private SSLContext context;
    private SSLEngine engine;
    private ByteBuffer netIn = EMPTY;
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

    /** Takes the "protocols" setting (comma separated, e.g. TLSv1.2). */
    void applySettings(Map<String, String> settings) {
        if (settings != null && settings.get("protocols") != null)
            protocols = settings.get("protocols").split(",");
    }

    void setCertificate(int format, String file, String password, String subject) {
        context = createContext(format, file, password, subject);
    }

    /** Loads the key and chain of the file (the one whose subject holds the given text, if any). */
    static SSLContext createContext(int format, String file, String password, String subject) {
        try {
            char[] pass = (password == null ? "" : password).toCharArray();
            KeyStore store = KeyStore.getInstance("PKCS12");
            if (format == FORMAT_PFX) {
                try (InputStream in = new FileInputStream(file)) {
                    store.load(in, pass);
                }
            } else if (format == FORMAT_PEM) {
                PemKeyReader pem = new PemKeyReader(file);
                store.load(null, null);
                store.setKeyEntry("key", pem.getPrivateKey(), pass, pem.getCertificates());
            } else {
                throw Messages.exception("TlsException", "Unknown certificate format {0}.", new Object[]{format});
            }
            for (String alias : Collections.list(store.aliases())) {
                if (!store.isKeyEntry(alias) || !StringUtils.isEmpty(subject) && !((X509Certificate) store
                        .getCertificate(alias)).getSubjectX500Principal().getName().contains(subject))
                    store.deleteEntry(alias);
            }
            if (store.size() == 0)
                throw Messages.exception("TlsException", "No private key with the subject \"{0}\".", new Object[]{subject});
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
            engine = (context != null ? context : SSLContext.getDefault()).createSSLEngine();
            engine.setUseClientMode(clientSide);
            if (!clientSide)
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

    /** Takes records read from the peer: goes on with the handshake and forwards their data. */
    void processIncoming(byte[] data, int offset, int length) throws TlsException {
        ByteBuffer in = ByteBuffer.allocate(netIn.remaining() + length);
        netIn = in.put(netIn).put(data, offset, length).flip();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            while (true) {
                HandshakeStatus status = engine.getHandshakeStatus();
                if (status == HandshakeStatus.NEED_TASK) {
                    for (Runnable task; (task = engine.getDelegatedTask()) != null; )
                        task.run();
                } else if (status == HandshakeStatus.NEED_WRAP) {
                    wrap(EMPTY, out);
                } else {
                    SSLEngineResult r = engine.unwrap(netIn, appIn);
                    if (r.getStatus() == SSLEngineResult.Status.BUFFER_OVERFLOW) {
                        appIn = ByteBuffer.allocate(appIn.capacity() * 2).put(appIn.flip());
                        continue;
                    }
                    if (appIn.position() > 0) {
                        events.forwardRecord(appIn.array(), 0, appIn.position());
                        appIn.clear();
                    }
                    if (r.getHandshakeStatus() == HandshakeStatus.FINISHED)
                        listener.onHandshakeComplete();
                    if (r.getStatus() == SSLEngineResult.Status.CLOSED)
                        listener.onSessionClosed();
                    status = engine.getHandshakeStatus();
                    if (r.getStatus() != SSLEngineResult.Status.OK || r.bytesConsumed() == 0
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

    /** Sends plain data to the peer as records; the record type is 1, application data. */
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
        if (r.getStatus() != SSLEngineResult.Status.OK)
            throw new SSLException("The TLS session is " + r.getStatus());
        if (r.getHandshakeStatus() == HandshakeStatus.FINISHED)
            listener.onHandshakeComplete();
    }

    private void send(ByteArrayOutputStream out) {
        if (out.size() > 0)
            events.writeToEngine(out.toByteArray(), 0, out.size());
    }

    private TlsException fail(Exception e) {
        listener.reportError(1, e.getMessage());
        return new TlsException(e.getMessage(), e);
    }
}
