package PellaLio;

import java.util.Hashtable;
import java.util.Map;

/** A connection of a type ("GoogleSpanner") from its URL and properties; pooled ones know their pool. */
public class AgConnection implements DbConnection {
    /** Settings that are not connection properties. */
    public static class Settings {
        boolean driverConfigOnly;

        public void setDriverConfigOnly(boolean driverConfigOnly) {
            this.driverConfigOnly = driverConfigOnly;
        }
    }

    private final String type;
    private final Settings settings = new Settings();
    private final Hashtable<String, Object> properties = new Hashtable<>();
    private String url;
    private String poolKey;
    private LogSink logSink;
    private ConnectionPool pool;
    private SpannerConnection connection;
    private DatabaseMetaDataBase provider;
    private int state;
    long openedAt;
    long releasedAt;

    public AgConnection(String type) {
        this.type = type;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setPoolKey(String poolKey) {
        this.poolKey = poolKey;
    }

    public void setProperty(String name, Object value) {
        properties.put(name, value);
    }

    public Settings getSettings() {
        return settings;
    }

    public void setLogSink(LogSink logSink) {
        this.logSink = logSink;
        if (connection != null) {
            connection.setLogger(logSink);
        }
    }

    public ConnectionPool getPool() {
        return pool;
    }

    void setPool(ConnectionPool pool) {
        this.pool = pool;
    }

    /** 0 not opened yet, 1 open, 2 closed. */
    public int getState() {
        return state;
    }

    public SpannerConnection getConnection() {
        return connection;
    }

    public DatabaseMetaDataBase getProvider() {
        return provider;
    }

    /** Opens the connection from the URL (a property it lacks from the others), its session and provider. */
    public void open() throws Exception {
        if (!"GoogleSpanner".equalsIgnoreCase(type)) {
            throw Messages.exception("ConnectionException", "The connection type '{0}' is not supported.",
                    new Object[]{type});
        }
        SpannerConnection cn = new SpannerConnection(url);
        for (Map.Entry<String, Object> e : properties.entrySet()) {
            if (e.getValue() instanceof String && cn.getProperty(e.getKey()) == null) {
                cn.getProperties().set(e.getKey(), (String) e.getValue());
            }
        }
        cn.setLogger(logSink);
        SessionManager.get(cn).getSession();
        provider = new SpannerDatabaseMetaData(cn, null);
        provider.init();
        connection = cn;
        openedAt = System.currentTimeMillis();
        state = 1;
    }

    void probe() throws Exception {
        if (state != 1) {
            throw Messages.exception("ConnectionException", "The connection is closed.", new Object[0]);
        }
        provider.probeConnection();
    }

    public void close() throws Exception {
        if (provider != null) {
            provider.shutdown();
        }
        provider = null;
        connection = null;
        state = 2;
    }
}
