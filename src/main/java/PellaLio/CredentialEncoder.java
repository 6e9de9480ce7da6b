package PellaLio;

/**
 * Wraps a connection string as the value of DaemonContext.connectionStringKey, in the
 * key=value form StringCodec.parseHashtable reads.
 */
public class CredentialEncoder {
    public static String encode(String connectionString) {
        return DaemonContext.connectionStringKey + "=\"" + connectionString.replace("\"", "\"\"") + "\"";
    }
}
