package PellaLio;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.SpannerStandIn;

/** The remoting daemon as the launcher starts it, over the Spanner stand-in, driven with MariaDB Connector/J. */
class RemotingDaemonTest {
    static SpannerStandIn standIn;
    @TempDir
    static Path dir;

    @BeforeAll
    static void standIn() throws Exception {
        standIn = SpannerStandIn.start("127.0.0.1:5432", "postgres", "postgres", "daemon13a", "daemon13b");
    }

    @AfterAll
    static void stop() {
        standIn.close();
    }

    static String cs(String database) {
        return "Server=http://127.0.0.1:" + standIn.port() + ";ProjectId=p;InstanceId=i;Database=" + database
                + ";OAuthAccessToken=t";
    }

    static int freePort() throws Exception {
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    static String start(DaemonContext daemon, String... args) throws Exception {
        PrintStream old = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buf, true));
        try {
            RemotingDaemonLauncher.startRemotingServer(daemon, RemotingDaemonLauncher.parseCommandLine(args), "daemon");
        } finally {
            System.setOut(old);
        }
        return buf.toString();
    }

    static Connection mysql(int port, String database, String user, String password) throws SQLException {
        return DriverManager.getConnection("jdbc:mariadb://127.0.0.1:" + port + "/" + database, user, password);
    }

    static int sqlError(int port, String database, String user, String password) {
        return assertThrows(SQLException.class, () -> mysql(port, database, user, password)).getErrorCode();
    }

    /** DDL, DML with its row count, a query with a NULL, and a failing query, through a daemon's client. */
    static void answersQueries(Statement st) throws SQLException {
        st.execute("DROP TABLE IF EXISTS fruit");
        st.execute("CREATE TABLE fruit (id bigint PRIMARY KEY, name varchar(20))");
        assertEquals(2, st.executeUpdate("INSERT INTO fruit VALUES (1, 'apple'), (2, NULL)"));
        ResultSet rs = st.executeQuery("SELECT id, name FROM fruit ORDER BY id");
        assertEquals("name", rs.getMetaData().getColumnName(2));
        assertTrue(rs.next() && rs.getString(1).equals("1") && rs.getString(2).equals("apple"));
        assertTrue(rs.next() && rs.getString(2) == null && !rs.next());
        assertTrue(assertThrows(SQLException.class, () -> st.executeQuery("SELECT nope FROM fruit"))
                .getMessage().contains("nope"));
    }

    @Test
    void startedFromTheCommandLineItAnswersQueries() throws Exception {
        DaemonContext daemon = new DaemonContext();
        int port = freePort();
        String log = start(daemon, "-c", cs("daemon13a"), "-d", "daemon13a", "-u", "ann", "-p", "pw", "-P", "" + port,
                "-v", "2");
        assertTrue(log.contains("Connection test successful.") && log.contains("running on port " + port), log);
        try (Connection c = mysql(port, "daemon13a", "ann", "pw"); Statement st = c.createStatement()) {
            answersQueries(st);
            // the client fills in the parameter: a quote doubled, a backslash left alone
            PreparedStatement ps = c.prepareStatement("SELECT ? AS v");
            for (String v : new String[]{"O'Brien", "a\\b"}) {
                ps.setString(1, v);
                ResultSet rs = ps.executeQuery();
                assertTrue(rs.next() && rs.getString(1).equals(v), v);
            }
            // MySQL Connector/J asks its variables behind a comment
            try (Connection j = DriverManager.getConnection("jdbc:mysql://127.0.0.1:" + port
                    + "/daemon13a?sslMode=DISABLED", "ann", "pw")) {
                answersQueries(j.createStatement());
            }
        } finally {
            daemon.close();
        }
    }

    @Test
    void fromAConfigFileEachDatabaseServesItsUsers() throws Exception {
        int port = freePort();
        Path ini = Files.writeString(dir.resolve("daemon.ini"), "[common]\nprotocol=MYSQL\n[mysqld]\nport=" + port
                + "\n[users]\nalice=apw\nbob=bpw\n[databases]\nsales=" + cs("daemon13a") + "\nhr=" + cs("daemon13b")
                + "\nbroken=Server=http://127.0.0.1:1;ProjectId=p;InstanceId=i;Database=x;OAuthAccessToken=t"
                + "\n[acl]\nsales=alice,bob\nhr=alice\n[mysql_vars]\nversion_comment=from the ini\n");
        DaemonContext daemon = new DaemonContext();
        start(daemon, "-f", ini.toString());
        try (Connection c = mysql(port, "hr", "alice", "apw"); Statement st = c.createStatement()) {
            ResultSet rs = st.executeQuery("SELECT @@version_comment");
            assertTrue(rs.next() && rs.getString(1).equals("from the ini"));
            assertTrue(st.executeQuery("SELECT current_database()").next());
            try (Connection b = mysql(port, "sales", "bob", "bpw")) {
                assertTrue(b.isValid(5));
            }
            assertEquals(1045, sqlError(port, "sales", "bob", "apw"));
            assertEquals(1044, sqlError(port, "hr", "bob", "bpw"));
        } finally {
            daemon.close();
        }
        // with -d the matching database's connection is tested and served, not the last one listed;
        // with -c every database is served over that connection
        for (String[] option : new String[][]{{"-d", "sales", "daemon13a"}, {"-c", cs("daemon13b"), "daemon13b"}}) {
            daemon = new DaemonContext();
            port = freePort();
            start(daemon, "-f", ini.toString(), option[0], option[1], "-P", "" + port);
            try (Connection c = mysql(port, "sales", "bob", "bpw")) {
                ResultSet rs = c.createStatement().executeQuery("SELECT current_database()");
                assertTrue(rs.next() && rs.getString(1).equals(option[2]));
            } finally {
                daemon.close();
            }
        }
    }

    @Test
    void helpListsTheOptions() throws Exception {
        String help = start(new DaemonContext(), "-h");
        assertTrue(help.startsWith("Usage: daemon [options]"));
        assertTrue(help.contains("-c, --connection <connection>"));
        assertTrue(help.contains("    --test[=<Database>]"));
        OptionException e = assertThrows(OptionException.class, () -> start(new DaemonContext(), "-f", "none.ini"));
        assertEquals("The remoting daemon cannot be started.", e.getMessage());
    }

    @Test
    void gnuStyleOptions() throws Exception {
        CommandLine cl = RemotingDaemonLauncher.parseCommandLine(
                new String[]{"--port=3307", "-u", "-me", "--database", "db", "-P4000", "--test", "-h"});
        assertEquals("4000", cl.getOption("P"));
        assertEquals("-me", cl.getOption("user"));
        assertEquals("db", cl.getOption("d"));
        assertTrue(cl.hasOption("test") && cl.hasOption("h") && !cl.hasOption("c"));
        assertEquals("", cl.getOption("test"));
        assertEquals("sales", RemotingDaemonLauncher.parseCommandLine(new String[]{"--test", "sales"}).getOption("test"));
        for (String[] bad : new String[][]{{"-x"}, {"--ports=1"}, {"-P"}, {"--help=yes"}, {"db"}}) {
            assertThrows(OptionException.class, () -> RemotingDaemonLauncher.parseCommandLine(bad), bad[0]);
        }
    }
}
