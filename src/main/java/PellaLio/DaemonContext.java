package PellaLio;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.LocalDateTime;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

/** The remoting daemon: its settings, users, databases, connections and ACLs, served on its port. */
public class DaemonContext {
    public static String connectionStringKey = "ConnectionString";
    public static String verbosityKey = "verbosity";
    public static String logFileKey = "logfile";
    public static String logFormatKey = "logformat";

    /** The answer to one statement: columns and rows, or (columns null) the affected rows. */
    public static class Result {
        public String[] columns;
        public List<Object[]> rows = new Vector<Object[]>();
        public long affected;
    }

    private final Hashtable<String, Object> settings = new Hashtable<String, Object>();
    private final Hashtable<String, String> users = new Hashtable<String, String>();
    private final Vector<String> databases = new Vector<String>();
    private final Hashtable<String, String> connections = new Hashtable<String, String>();
    private final Hashtable<String, Vector<String>> acls = new Hashtable<String, Vector<String>>();
    private final Set<Socket> clients = ConcurrentHashMap.newKeySet();
    private String name = "";
    private String protocol = RemotingDaemonLauncher.mysqlProtocolValue;
    private int port = 3306;
    private int maxConnections = 25;
    private int maxSessions = 25;
    private int sessionTimeout = 20;
    private int clientTimeout = 7200;
    private ServerSocket server;
    private final TlsConfig tls = new TlsConfig();

    {
        tls.errorLog = this::logError;
    }

    public void setServiceName(String serviceName) {
        name = serviceName;
    }

    public String getServerName() {
        return name + " " + protocol;
    }

    public void setProtocol(String protocol) {
        this.protocol = protocol == null ? null : protocol.trim().toUpperCase();
    }

    public void checkProtocol() throws OptionException {
        if (!RemotingDaemonLauncher.mysqlProtocolValue.equals(protocol)
                && !RemotingDaemonLauncher.tdsProtocolValue.equals(protocol)) {
            throw Messages.exception("RemotingException", "The protocol {0} is not supported; use MYSQL or TDS.",
                    new Object[]{protocol});
        }
    }

    /** Sets a setting (names without case); null removes it. */
    public void set(String key, Object value) {
        if (value == null) {
            settings.remove(key.toLowerCase());
        } else {
            settings.put(key.toLowerCase(), value);
        }
    }

    Object get(String key) {
        return settings.get(key.toLowerCase());
    }

    /** The value of a client's @@variable; an error for a name not set. */
    Object variable(String name) throws OptionException {
        Object value = get(name);
        if (value == null) {
            throw Messages.exception("1193", "Unknown system variable '{0}'", new Object[]{name});
        }
        return value;
    }

    /** Fills in the settings not given. */
    public void applyDefaults() {
        Object[] defaults = {"version", "8.0.0-PellaLio", "version_comment", "PellaLio Spanner remoting daemon",
                "max_precision", 38, "character_set_client", "utf8mb4", "character_set_connection", "utf8mb4",
                "character_set_server", "utf8mb4", "character_set_database", "utf8mb4", "character_set_results",
                "utf8mb4", "collation_server", "utf8mb4_0900_ai_ci", "collation_connection", "utf8mb4_0900_ai_ci",
                "auto_increment_increment", 1, "init_connect", "", "interactive_timeout", 28800, "wait_timeout", 28800,
                "license", "GPL", "lower_case_table_names", 0, "max_allowed_packet", 67108864,
                "net_buffer_length", 16384, "net_write_timeout", 60, "performance_schema", 0, "query_cache_size", 0,
                "query_cache_type", "OFF", "sql_mode", "NO_BACKSLASH_ESCAPES", "system_time_zone", "UTC",
                "time_zone", "SYSTEM", "transaction_isolation", "REPEATABLE-READ", "tx_isolation", "REPEATABLE-READ",
                "tx_read_only", 0};
        for (int i = 0; i < defaults.length; i += 2) {
            settings.putIfAbsent((String) defaults[i], defaults[i + 1]);
        }
    }

    /** Loads the certificate the server offers TLS with; a wrong password fails here. */
    public void setCertificate(int format, String file, String password, String subject) {
        tls.setCertificate(format, file, password, subject);
    }

    TlsConfig getTls() {
        return tls;
    }

    public void addUser(String user, String password) {
        users.put(user.toUpperCase(), password == null ? "" : password);
    }

    /** Registers the database a user gets when the client names none: the one named as the user. */
    public void addDatabase(String user) {
        databases.add(user.toUpperCase());
    }

    public void addConnection(String database, String encoded) {
        connections.put(database.toUpperCase(), encoded);
    }

    public void addAcl(String database, String user) {
        acls.computeIfAbsent(database.toUpperCase(), k -> new Vector<String>()).add(user.toUpperCase());
    }

    public void setPort(int port) {
        this.port = port;
    }

    public void setMaxConnections(int max) {
        maxConnections = max;
    }

    public void setMaxSessions(int max) {
        maxSessions = max;
    }

    public void setSessionTimeout(int seconds) {
        sessionTimeout = seconds;
    }

    public void setClientTimeout(int seconds) {
        clientTimeout = seconds;
    }

    int getSessionTimeout() {
        return sessionTimeout;
    }

    int getClientTimeout() {
        return clientTimeout;
    }

    /** The user's password, or null for a user not known. */
    String getPassword(String user) {
        return users.get(user.toUpperCase());
    }

    /** The database asked for, or the user's own, when it has a connection and the ACL allows the user. */
    String resolveDatabase(String user, String database) throws OptionException {
        if (StringUtils.isEmpty(database) && databases.contains(user.toUpperCase())) {
            database = user;
        }
        if (StringUtils.isEmpty(database)) {
            throw Messages.exception("1046", "No database selected", new Object[0]);
        }
        if (!connections.containsKey(database.toUpperCase())) {
            throw Messages.exception("1049", "Unknown database '{0}'", new Object[]{database});
        }
        Vector<String> allowed = acls.get(database.toUpperCase());
        if (allowed == null || !allowed.contains(user.toUpperCase())) {
            throw Messages.exception("1044", "Access denied for user '{0}' to database '{1}'",
                    new Object[]{user, database});
        }
        return database;
    }

    Object connect(String database) throws Exception {
        return open(connections.get(database.toUpperCase()));
    }

    void disconnect(Object connection) {
        try {
            if (connection != null) {
                release(connection);
            }
        } catch (Exception e) {
            logError(StringUtils.describe(e));
        }
    }

    public void testConnection(String encoded) throws Exception {
        Object connection = open(encoded);
        try {
            ((AgConnection) connection).getProvider().probeConnection();
        } finally {
            release(connection);
        }
    }

    /** A connection from ConnectionPoolManager for the connection string the encoded text carries, or the plain one. */
    Object open(String encoded) throws Exception {
        String connectionString = StringCodec.parseHashtable(encoded).get(connectionStringKey);
        return ConnectionPoolManager.getInstance().getConnection("GoogleSpanner",
                connectionString == null ? encoded : connectionString);
    }

    /** Runs one statement through the provider as written; DML and DDL answer with their row count. */
    Result query(Object connection, String sql) throws Exception {
        DatabaseMetaDataBase provider = ((AgConnection) connection).getProvider();
        SpannerStatement statement = (SpannerStatement) provider.createStatement(null);
        statement.setDirectQuery(true);
        statement.setSql(sql);
        SpannerResultSet rs = provider.executeQuery(statement, null, 0);
        try {
            Result result = new Result();
            QueryRequest kind = new QueryRequest(null, sql);
            if (kind.isDml() || kind.isDdl()) {
                result.affected = rs.next() ? ((Number) rs.getObject(0)).longValue() : 0;
                return result;
            }
            result.columns = new String[rs.getColumnCount()];
            for (int i = 0; i < result.columns.length; i++) {
                result.columns[i] = rs.getColumnName(i);
            }
            while (rs.next()) {
                Object[] row = new Object[result.columns.length];
                for (int i = 0; i < row.length; i++) {
                    row[i] = rs.getObject(i);
                }
                result.rows.add(row);
            }
            return result;
        } finally {
            rs.close();
            provider.releaseStatement(statement);
        }
    }

    void release(Object connection) throws Exception {
        ConnectionPoolManager.getInstance().releaseConnection((DbConnection) connection);
    }

    /** Listens on the port and serves each client on its own thread. */
    public void start() throws IOException {
        if (RemotingDaemonLauncher.tdsProtocolValue.equals(protocol)) {
            // TDS clients carry the TLS handshake inside PRELOGIN packets, as TLS 1.2 does it
            tls.getEngineSettings().put("protocols", "TLSv1.2");
        }
        server = new ServerSocket(port);
        new Thread(this::acceptLoop, "remoting-daemon-" + port).start();
    }

    private void acceptLoop() {
        while (!server.isClosed()) {
            try {
                Socket s = server.accept();
                clients.add(s);
                Thread t = new Thread(() -> serve(s), "remoting-client");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                if (!server.isClosed()) {
                    logError(StringUtils.describe(e));
                }
            }
        }
    }

    private void serve(Socket s) {
        try {
            if (RemotingDaemonLauncher.tdsProtocolValue.equals(protocol)) {
                if (clients.size() <= Math.min(maxConnections, maxSessions)) {
                    new TdsSession(this, s).run();
                }
            } else {
                new MysqlSession(this, s, clients.size() > Math.min(maxConnections, maxSessions)).run();
            }
        } catch (Exception e) {
            // the client is gone or timed out
        } finally {
            clients.remove(s);
            try {
                s.close();
            } catch (IOException e) {
                // closed already
            }
        }
    }

    public void close() throws IOException {
        if (server != null) {
            server.close();
        }
        for (Socket s : clients) {
            s.close();
        }
    }

    public void logError(String message) {
        log(1, "ERROR", message);
    }

    public void logInfo(String message) {
        log(2, "INFO", message);
    }

    /** Writes the message to the console and the log file when the verbosity reaches its level. */
    private void log(int level, String kind, String message) {
        if (level > StringUtils.toInt(String.valueOf(settings.get(verbosityKey)), 1)) {
            return;
        }
        String line = LocalDateTime.now().withNano(0) + " [" + kind + "] " + message;
        (level == 1 ? System.err : System.out).println(line);
        try {
            StringUtils.writeLog(line, LogFileLocator.resolve((String) settings.get(logFileKey),
                    StringUtils.toInt(String.valueOf(settings.get(logFormatKey)), 2)));
        } catch (OptionException e) {
            // the console has the line
        }
    }
}
