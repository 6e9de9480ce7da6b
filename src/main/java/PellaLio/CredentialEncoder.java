package PellaLio;

/** Wraps a connection string as the value of DaemonContext.connectionStringKey. */
public class CredentialEncoder {
    public static String encode(String connectionString) {
        return DaemonContext.connectionStringKey + "=\"" + connectionString.replace("\"", "\"\"") + "\"";
    }
}
