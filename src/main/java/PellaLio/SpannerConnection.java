package PellaLio;

import com.google.spanner.v1.PartialResultSet;

import java.util.List;

/** A connection to one Spanner database from a connection string ("Key=Value;...", keys without case). */
public class SpannerConnection {
    private final String connectionString;
    private PropertySet properties = new PropertySet();
    private ConnectionLogger logger;
    private List<PartialResultSet> pendingResult;
    SessionManager sessionManager;
    /** PostgreSQL dialect, once ServerVersion has asked. */
    Boolean postgreSqlDialect;

    public SpannerConnection(String connectionString) {
        this.connectionString = connectionString;
        StringUtils.loadProperties(connectionString, properties, false);
    }

    public String getConnectionString() {
        return connectionString;
    }

    public PropertySet getProperties() {
        return properties;
    }

    public String getProperty(String name) {
        return properties.get(name);
    }

    public String get(String name) {
        return properties.get(name);
    }

    public boolean getBooleanProperty(String name, boolean defaultValue) {
        return StringUtils.toBoolean(getProperty(name), defaultValue);
    }

    public void applyProperties(Authenticator authenticator, PropertySet properties) {
        this.properties = properties;
        authenticator.setProperties(properties);
    }

    public String getCatalog() {
        return getProperty("Catalog");
    }

    public String getSchema() {
        return getProperty("Schema");
    }

    /** Spanner keeps no stored procedures: a routine without a name. */
    public ProcedureInfo findProcedure(String catalog, String schema, String name) {
        return new ProcedureInfo(catalog, schema, null, false);
    }

    public ConnectionLogger getLogger() {
        return logger;
    }

    public void setLogger(ConnectionLogger logger) {
        this.logger = logger;
    }

    /** The answers of the query just run, until its RemoteResultStream takes them. */
    void setPendingResult(List<PartialResultSet> messages) {
        pendingResult = messages;
    }

    List<PartialResultSet> takePendingResult() {
        List<PartialResultSet> messages = pendingResult;
        pendingResult = null;
        return messages;
    }
}
