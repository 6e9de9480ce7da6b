package PellaLio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Base64;
import java.util.List;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The remoting daemon's TLS (HandshakeSession over the JDK's SSLEngine) and its TDS protocol.
 */
class DaemonTlsTdsTest {
    @TempDir
    static Path dir;
    static Path pfx;
    static Path pem;
    static KeyStore store;

    @BeforeAll
    static void certificates() throws Exception {
        pfx = dir.resolve("daemon.pfx");
        Process keytool = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "keytool").toString(),
                "-genkeypair", "-alias", "daemon", "-keyalg", "RSA", "-dname", "CN=localhost", "-validity", "2",
                "-storetype", "PKCS12", "-keystore", pfx.toString(), "-storepass", "secret").inheritIO().start();
        assertEquals(0, keytool.waitFor());
        store = KeyStore.getInstance("PKCS12");
        store.load(new FileInputStream(pfx.toFile()), "secret".toCharArray());
        Base64.Encoder base64 = Base64.getMimeEncoder();
        pem = dir.resolve("daemon.pem");
        Files.writeString(pem, "-----BEGIN CERTIFICATE-----\n"
                + base64.encodeToString(store.getCertificate("daemon").getEncoded())
                + "\n-----END CERTIFICATE-----\n-----BEGIN PRIVATE KEY-----\n"
                + base64.encodeToString(store.getKey("daemon", "secret".toCharArray()).getEncoded())
                + "\n-----END PRIVATE KEY-----\n");
    }

    /** A connection greets in plain text, turns to TLS on the client's 'S' and answers one line. */
    @Test
    void handshakeSessionServesTlsClients() throws Exception {
        for (Object[] cert : new Object[][]{{2, pfx, "secret", "TLSv1.3"}, {6, pem, "", "TLSv1.2"}}) {
            TlsConfig config = new TlsConfig();
            config.setCertificate((Integer) cert[0], cert[1].toString(), (String) cert[2], "CN=localhost");
            config.getEngineSettings().put("protocols", (String) cert[3]);
            try (ServerSocket server = new ServerSocket(0)) {
                new Thread(() -> {
                    try (Socket s = server.accept()) {
                        TlsChannel channel = new TlsChannel(config, "c1", s.getInputStream(), s.getOutputStream());
                        channel.out.write("HI".getBytes());
                        if (channel.in.read() == 'S')
                            channel.startTls();
                        String line = new BufferedReader(new InputStreamReader(channel.in)).readLine();
                        channel.out.write((line.toUpperCase() + "\n").getBytes());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }).start();
                Socket plain = new Socket("127.0.0.1", server.getLocalPort());
                assertEquals('H', plain.getInputStream().read());
                assertEquals('I', plain.getInputStream().read());
                plain.getOutputStream().write('S');
                TrustManagerFactory trust = TrustManagerFactory.getInstance("PKIX");
                trust.init(store);
                SSLContext context = SSLContext.getInstance("TLS");
                context.init(null, trust.getTrustManagers(), null);
                try (SSLSocket tls = (SSLSocket) context.getSocketFactory().createSocket(plain, "localhost", 0, true)) {
                    tls.getOutputStream().write("ping\n".getBytes());
                    assertEquals("PING", new BufferedReader(new InputStreamReader(tls.getInputStream())).readLine());
                    assertEquals(cert[3], tls.getSession().getProtocol());
                }
            }
        }
        TlsException wrong = assertThrows(TlsException.class,
                () -> new TlsConfig().setCertificate(2, pfx.toString(), "wrong", ""));
        assertTrue(wrong.getMessage().contains("daemon.pfx"), wrong.getMessage());
    }

    /** jTDS with TLS required logs in, queries, updates and gets the errors of a statement and a login. */
    @Test
    void tdsServesJtdsOverTls() throws Exception {
        TlsConfig tls = new TlsConfig();
        tls.setCertificate(2, pfx.toString(), "secret", "");
        tls.getEngineSettings().put("protocols", "TLSv1.2");
        TdsProtocol.Backend backend = new TdsProtocol.Backend() {
            public String login(String user, String password, String database) throws Exception {
                if (!password.equals("pw"))
                    throw new Exception("Login failed for user '" + user + "'.");
                return database;
            }

            public long query(String database, String sql, List<String[]> rows) throws Exception {
                if (sql.startsWith("bad"))
                    throw new Exception("no table bad in " + database);
                if (sql.startsWith("select")) {
                    rows.add(new String[]{"id", "name"});
                    rows.add(new String[]{"1", null});
                }
                return 3;
            }

            public Object variable(String name) {
                return name.equalsIgnoreCase("MAX_PRECISION") ? 38 : null;
            }
        };
        try (ServerSocket server = new ServerSocket(0)) {
            new Thread(() -> {
                while (!server.isClosed()) {
                    try (Socket s = server.accept()) {
                        new TdsProtocol(tls, "daemon", backend).serve(s.getInputStream(), s.getOutputStream(), "t1");
                    } catch (Exception e) {
                        // the next client
                    }
                }
            }).start();
            String url = "jdbc:jtds:sqlserver://127.0.0.1:" + server.getLocalPort() + "/db1;ssl=require";
            try (Connection c = DriverManager.getConnection(url, "bob", "pw"); Statement st = c.createStatement()) {
                ResultSet rs = st.executeQuery("select id, name from t");
                assertEquals("name", rs.getMetaData().getColumnName(2));
                assertTrue(rs.next());
                assertEquals("1", rs.getString(1));
                assertNull(rs.getString(2));
                assertFalse(rs.next());
                assertEquals(3, st.executeUpdate("update t set x = 1"));
                assertEquals("no table bad in db1", assertThrows(SQLException.class, () -> st.executeQuery("bad")).getMessage());
            }
            assertEquals("Login failed for user 'bob'.",
                    assertThrows(SQLException.class, () -> DriverManager.getConnection(url, "bob", "no")).getMessage());
        }
    }
}
