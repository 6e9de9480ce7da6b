package PellaLio;

import com.google.spanner.v1.CreateSessionRequest;

/** A connection's one Spanner session, created (CreateSession) when first asked for. */
public class SessionManager {
    private final SpannerConnection connection;
    private Session session;

    private SessionManager(SpannerConnection connection) {
        this.connection = connection;
    }

    public static SessionManager get(SpannerConnection connection) {
        synchronized (connection) {
            if (connection.sessionManager == null) {
                connection.sessionManager = new SessionManager(connection);
            }
            return connection.sessionManager;
        }
    }

    public synchronized Session getSession() throws OptionException {
        if (session == null) {
            String database = SpannerRequestHelper.buildDatabasePath(connection);
            byte[] payload = SpannerRequestHelper.frameMessage(
                    CreateSessionRequest.newBuilder().setDatabase(database).build().toByteArray());
            SpannerResponse response = SpannerRpcClient.sendRequest(connection,
                    SpannerRequestHelper.buildUrl(connection, "google.spanner.v1.Spanner/CreateSession"), payload);
            com.google.spanner.v1.Session created = response.getMessages().get(0)
                    .parse(com.google.spanner.v1.Session.parser());
            session = new Session(created.getName(), database);
        }
        return session;
    }
}
