package PellaLio;

import static PellaLio.RemotingDaemonTest.*;
import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.SpannerStandIn;

/** The remoting daemon's TDS protocol and its TLS, as the launcher starts it over the Spanner stand-in. */
class DaemonTlsTdsTest {
    @TempDir
    static Path tmp;

    @BeforeAll
    static void setUp() throws Exception {
        standIn = SpannerStandIn.start("127.0.0.1:5432", "postgres", "postgres", "daemon14");
        assertEquals(0, new ProcessBuilder("sh", "-c", "openssl req -x509 -newkey rsa:2048 -passout pass:pw -subj /CN=localhost -keyout k"
                + " -out c && cat k c >d.pem && openssl pkcs12 -export -in d.pem -passin pass:pw -out d.pfx -passout pass:pw")
                .directory(tmp.toFile()).start().waitFor());
    }

    @AfterAll
    static void tearDown() {
        standIn.close();
    }

    /** Starts the daemon from a config file whose last section is the protocol's; returns its port. */
    static int start(DaemonContext daemon, String sections) throws Exception {
        int port = freePort();
        Path ini = Files.writeString(tmp.resolve("d.ini"), sections + "\nport=" + port
                + "\n[users]\nbob=pw\n[databases]\ndaemon14=" + cs("daemon14"));
        RemotingDaemonTest.start(daemon, "-f", ini.toString());
        return port;
    }

    @Test
    void tdsWithAPfxCertificateServesJtdsOverTls() throws Exception {
        DaemonContext daemon = new DaemonContext();
        String tds = "[common]\nprotocol=TDS\n[tdsd]\nssl-cert=" + tmp.resolve("d.pfx") + "\nssl-password=";
        String url = "jdbc:jtds:sqlserver://127.0.0.1:" + start(daemon, tds + "pw") + "/daemon14;ssl=require";
        // a TDS 7.4 client (Microsoft's driver) beside jTDS's TDS 7.1
        String url74 = url.replace("jtds:sqlserver://127.0.0.1:", "sqlserver://127.0.0.1:")
                .replace("/daemon14;ssl=require", ";databaseName=daemon14;trustServerCertificate=true");
        try (Connection c = DriverManager.getConnection(url, "bob", "pw"); Statement st = c.createStatement();
                Connection tds74 = DriverManager.getConnection(url74, "bob", "pw")) {
            answersQueries(st);
            assertEquals(18456, assertThrows(SQLException.class, () -> DriverManager.getConnection(url, "bob", "no"))
                    .getErrorCode());
            // values of any length come back whole (NVARCHAR(MAX))
            ResultSet rs = tds74.createStatement().executeQuery("SELECT repeat('x', 5000), CAST(NULL AS text), ''");
            assertTrue(rs.next() && rs.getString(1).length() == 5000 && rs.getString(2) == null && rs.getString(3).isEmpty());
        } finally {
            daemon.close();
        }
        OptionException wrong = assertThrows(OptionException.class, () -> start(new DaemonContext(), tds + "no"));
        assertEquals("The remoting daemon cannot be started.", wrong.getMessage());
    }

    @Test
    void mysqlWithAPemCertificateTakesTheClientsSslRequest() throws Exception {
        DaemonContext daemon = new DaemonContext();
        // the PEM key is encrypted with the ssl-password
        String pem = "[mysqld]\nssl-cert=" + tmp.resolve("d.pem") + "\nssl-password=";
        assertThrows(OptionException.class, () -> start(new DaemonContext(), pem + "no"));
        int port = start(daemon, pem + "pw");
        // sslMode=trust fails when the server does not offer SSL
        try (Connection c = mysql(port, "daemon14?sslMode=trust", "bob", "pw")) {
            assertTrue(c.createStatement().executeQuery("SELECT 1").next());
        } finally {
            daemon.close();
        }
    }
}
