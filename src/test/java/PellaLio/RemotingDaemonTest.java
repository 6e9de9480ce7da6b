package PellaLio;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import org.junit.jupiter.api.Test;

class RemotingDaemonTest {
    private static String start(String... args) throws Exception {
        PrintStream old = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buf, true));
        try {
            RemotingDaemonLauncher.startRemotingServer(new DaemonContext(),
                    RemotingDaemonLauncher.parseCommandLine(args), "daemon");
        } finally {
            System.setOut(old);
        }
        return buf.toString();
    }

    @Test
    void helpListsTheOptions() throws Exception {
        String help = start("-h");
        assertTrue(help.startsWith("Usage: daemon [options]"));
        assertTrue(help.contains("-c, --connection <connection>"));
        assertTrue(help.contains("    --test[=<Database>]"));
        assertTrue(help.contains("-l, --license "));
    }

    @Test
    void withoutAConnectionStringTheDaemonDoesNotStart() {
        OptionException e = assertThrows(OptionException.class, () -> start("-f", "none.ini"));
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
