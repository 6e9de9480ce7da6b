package PellaLio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.FileInputStream;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Base64;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The remoting daemon's TDS protocol and its TLS (HandshakeSession over the JDK's SSLEngine), as
 * the launcher starts it; the driver's step is answered here by a DaemonContext of the test.
 */
class DaemonTlsTdsTest {
    @TempDir
    static Path dir;
    static Path pfx;
    static Path pem;

    @BeforeAll
    static void certificates() throws Exception {
        pfx = dir.resolve("daemon.pfx");
        assertEquals(0, new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "keytool").toString(),
                "-genkeypair", "-alias", "daemon", "-keyalg", "RSA", "-dname", "CN=localhost", "-storetype", "PKCS12",
                "-keystore", pfx.toString(), "-storepass", "secret").inheritIO().start().waitFor());
        KeyStore store = KeyStore.getInstance("PKCS12");
        store.load(new FileInputStream(pfx.toFile()), "secret".toCharArray());
        Base64.Encoder base64 = Base64.getMimeEncoder();
        pem = Files.writeString(dir.resolve("daemon.pem"), "-----BEGIN CERTIFICATE-----\n"
                + base64.encodeToString(store.getCertificate("daemon").getEncoded())
                + "\n-----END CERTIFICATE-----\n-----BEGIN PRIVATE KEY-----\n"
                + base64.encodeToString(store.getKey("daemon", "secret".toCharArray()).getEncoded())
                + "\n-----END PRIVATE KEY-----\n");
    }

    /** Starts the daemon from a config file with the given sections; returns its port. */
    static int start(DaemonContext daemon, String sections) throws Exception {
        int port;
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        Path ini = Files.writeString(dir.resolve("daemon.ini"), sections.replace("PORT", "" + port)
                + "\n[users]\nbob=pw\n[databases]\ndb1=ProjectId=p;InstanceId=i;Database=d\n");
        RemotingDaemonLauncher.startRemotingServer(daemon,
                RemotingDaemonLauncher.parseCommandLine(new String[]{"-f", ini.toString()}), "daemon");
        return port;
    }

    static DaemonContext daemon() {
        return new DaemonContext() {
            Object open(String encoded) {
                return encoded;
            }

            Result query(Object connection, String sql) throws Exception {
                if (sql.startsWith("bad"))
                    throw new Exception("no table bad");
                Result result = new Result();
                result.affected = 3;
                if (sql.startsWith("select")) {
                    result.columns = new String[]{"id", "name"};
                    result.rows.add(new Object[]{1, null});
                }
                return result;
            }
        };
    }

    @Test
    void tdsWithAPfxCertificateServesJtdsOverTls() throws Exception {
        DaemonContext daemon = daemon();
        String tds = "[common]\nprotocol=TDS\n[tdsd]\nport=PORT\nssl-cert=" + pfx + "\nssl-password=";
        String url = "jdbc:jtds:sqlserver://127.0.0.1:" + start(daemon, tds + "secret") + "/db1;ssl=require";
        try (Connection c = DriverManager.getConnection(url, "bob", "pw"); Statement st = c.createStatement()) {
            ResultSet rs = st.executeQuery("select id, name from t");
            assertEquals("name", rs.getMetaData().getColumnName(2));
            assertTrue(rs.next());
            assertEquals("1", rs.getString(1));
            assertNull(rs.getString(2));
            assertFalse(rs.next());
            assertEquals(3, st.executeUpdate("update t set x = 1"));
            assertEquals("no table bad", assertThrows(SQLException.class, () -> st.executeQuery("bad")).getMessage());
        } finally {
            daemon.close();
        }
        assertThrows(SQLException.class, () -> DriverManager.getConnection(url, "bob", "no"));
        OptionException wrong = assertThrows(OptionException.class, () -> start(daemon(), tds + "wrong"));
        assertEquals("The remoting daemon cannot be started.", wrong.getMessage());
    }

    @Test
    void mysqlWithAPemCertificateTakesTheClientsSslRequest() throws Exception {
        DaemonContext daemon = daemon();
        int port = start(daemon, "[mysqld]\nport=PORT\nssl-cert=" + pem);
        try (Connection c = DriverManager.getConnection("jdbc:mariadb://127.0.0.1:" + port + "/db1?sslMode=trust",
                "bob", "pw"); Statement st = c.createStatement()) {
            ResultSet rs = st.executeQuery("select id, name from t");
            assertTrue(rs.next());
            assertEquals("1", rs.getString(1));
        } finally {
            daemon.close();
        }
    }
}
