package PellaLio;

import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

/** The daemon's TLS settings shared by its connections, and the stream each connection's bytes go to. */
final class TlsConfig {
    /** Told of every byte a session sends; none by default. */
    DataListener dataListener;
    Consumer<String> errorLog;

    private Object[] certificateInfo;
    private final Map<String, String> engineSettings = new HashMap<String, String>();
    private final Map<String, OutputStream> outputs = new ConcurrentHashMap<String, OutputStream>();

    interface DataListener {
        void onDataSent(String connectionId, byte[] data, int offset, int length);
    }

    /** Loads the certificate (a wrong password fails here) and keeps it for the sessions. */
    void setCertificate(int format, String file, String password, String subject) throws TlsException {
        TlsEngine.createContext(format, file, password, subject);
        certificateInfo = new Object[]{format, file, password, subject};
    }

    /** Format, file, password and subject; null without a certificate. */
    Object[] getCertificateInfo() {
        return certificateInfo;
    }

    Map<String, String> getEngineSettings() {
        return engineSettings;
    }

    /** One connection's own settings: none. */
    Map<String, String> getSessionSettings() {
        return Map.of();
    }

    void register(String connectionId, OutputStream out) {
        outputs.put(connectionId, out);
    }

    void unregister(String connectionId) {
        outputs.remove(connectionId);
    }

    void send(String connectionId, byte[] data, int offset, int length) throws TlsException {
        try {
            outputs.get(connectionId).write(data, offset, length);
            outputs.get(connectionId).flush();
        } catch (IOException e) {
            throw new TlsException(e.getMessage(), e);
        }
    }

    void onError(String connectionId, int errorCode, String message) {
        if (errorLog != null)
            errorLog.accept(Messages.format("TLS error on {0}: {1}", new Object[]{connectionId, message}));
    }

    /** The name the client asked for; one certificate serves every name. */
    void notifyServerName(String connectionId, String serverName) {
    }
}
