/*
 * Callback contract for a server-side protocol component. Every event is keyed by connection id
 * and covers connection requests, authentication, connect and disconnect, incoming data,
 * certificates, logging, commands and replies, transfers, response codes and progress.
 */
package PellaLio;

public interface ProtocolCallbacks
{
    void onConnectionRequest(String connectionId, int code, boolean[] accept);

    /**
     * The status, users, passwords and tokens arrays are passed by reference, so the
     * implementation can return values by writing their elements.
     */
    void onAuthenticate(String connectionId, int code, String method, int[] status, String[] users, String[] passwords, String[] tokens);

    void onError(String connectionId, int code, String description);

    void onConnected(String connectionId, String address);

    void onDataIn(String connectionId, String address, byte[] data);

    void onDisconnected(String connectionId, String reason);

    void onCertificateReceived(String connectionId, String subject, String issuer, byte[] encoded, boolean[] accept);

    void onCertificateRequested(String connectionId, String subject, String issuer, byte[] encoded, boolean[] accept);

    void onCertificateStatus(String connectionId, String subject, String issuer, byte[] encoded);

    void onLog(String connectionId, String message);

    void onStatus(String connectionId, String message);

    void onCommand(String connectionId, String command, boolean[] accept);

    void onReply(String connectionId, String reply);

    void onErrorDetail(String connectionId, int code, String description, String detail);

    /**
     * overwrite, cancel and newName let the implementation change how the transfer proceeds by
     * setting their elements.
     */
    void onTransfer(String connectionId, String path, String localFile, String remoteFile, String mode, boolean[] overwrite, boolean[] cancel, String[] newName, String extra);

    void onResponseCode(String connectionId, int code, String text, int[] status, boolean[] accept);

    void onProgress(String connectionId, String name, int percent);
}
