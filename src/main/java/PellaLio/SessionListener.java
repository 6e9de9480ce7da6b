package PellaLio;

/**
 * What a TlsEngine reports about its session.
 */
interface SessionListener {
    void reportError(int errorCode, String message);

    void approveCertificate(byte[] certData, String alias, String issuer, String subject, boolean[] approved);

    void onHandshakeComplete();

    void onSessionClosed();

    void onCertificateRequest(byte[] data, String peerName, String certType, String keyUsage, boolean[] approved);

    void notifyServerName(String serverName);
}
