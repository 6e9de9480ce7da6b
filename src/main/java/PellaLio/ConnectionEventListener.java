/*
 * Callback contract for events on one connection: status, errors, warnings, transfer start,
 * progress and end, disconnection, cookies, response headers, redirects, certificates,
 * authorization and login. Each event arrives as one method call with its details as arguments.
 */
package PellaLio;

public interface ConnectionEventListener extends ConnectionEventBase
{
    void onConnectionStatus(String event, int code, String description);

    void onError(int code, String description);

    void onWarning(int code, String description);

    void onStartTransfer();

    void onDisconnected(int code, String description);

    void onStatus(int code, String message);

    void onCookie(String name, String value, String expires, String domain, int flags, String path, String comment, String version, String sameSite, String extra);

    void onResponseHeader(String name, String value, String context, int index, String raw);

    /**
     * Arrays such as accept and cancel are passed by reference, so an implementation can hand a
     * decision back by setting an element that the caller reads after the call returns.
     */
    void onRedirect(String location, String method, boolean[] accept);

    void onCertificate(String subject, String issuer, String encoded, String status, boolean[] accept);

    void onEndTransfer();

    void onTransferProgress(int percent);

    void onAuthorization(int type, String user, String password, String realm, String scheme, String[] parameters, String token, long expires, boolean[] cancel);

    void onTransfer(int direction, String name, String path, long bytesTransferred, int percent, byte[] data, boolean[] cancel);

    void onLogin(int code, String user, String host, boolean success);
}
