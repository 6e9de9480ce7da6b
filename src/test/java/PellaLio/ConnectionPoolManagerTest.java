package PellaLio;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Hashtable;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import standin.SpannerStandIn;

class ConnectionPoolManagerTest {
    static SpannerStandIn standIn;
    private final ConnectionPoolManager manager = ConnectionPoolManager.getInstance();

    @BeforeAll
    static void start() throws Exception {
        standIn = SpannerStandIn.start("127.0.0.1:5432", "postgres", "postgres", "pool12");
    }

    @AfterAll
    static void stop() {
        standIn.close();
    }

    /** A connection string to the stand-in; the tag keeps each test's pool apart. */
    private static String url(String tag, String pooling) {
        return "Server=http://127.0.0.1:" + standIn.port() + "/;ProjectId=p;InstanceId=i;OAuthAccessToken=t;"
                + "Database=pool12;Tag=" + tag + ";" + pooling;
    }

    private AgConnection get(String url, Hashtable props) throws Exception {
        return (AgConnection) manager.getConnectionWithProperties("GoogleSpanner", url, props);
    }

    private static boolean reaperRunning() throws Exception {
        for (int i = 0; i < 50; i++) {
            if (Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().equals("ConnectionPoolReaper"))) {
                return false;
            }
            Thread.sleep(20);
        }
        return true;
    }

    @AfterEach
    void closePools() throws Exception {
        manager.closeAllPools();
    }

    @Test
    void pooledConnectionIsHandedOutAgainAndClosedWithThePool() throws Exception {
        String url = url("pooled", "UseConnectionPooling=true");
        AgConnection first = get(url, null);
        assertEquals(1, first.getState());
        assertEquals("pooled", first.getConnection().getProperty("tag"));
        // The connection is open on the server: a query through its provider runs.
        DatabaseMetaDataBase provider = first.getProvider();
        SpannerStatement statement = (SpannerStatement) provider.createStatement(null);
        statement.setSql("SELECT 1");
        assertTrue(provider.executeQuery(statement, null, 0).next());
        manager.releaseConnection(first);
        AgConnection again = get(url, null);
        assertSame(first, again);
        AgConnection second = get(url, null);
        assertNotSame(first, second);
        manager.releaseConnection(second);
        ConnectionPool pool = manager.getPool(url);
        assertEquals(1, pool.getActiveCount());
        assertEquals(1, pool.getIdleCount());

        manager.closePool(url);
        assertNull(manager.getPool(url));
        assertEquals(2, first.getState());
        assertEquals(2, second.getState());
        assertTrue(pool.isShutdown());

        String other = url("other", "UseConnectionPooling=true");
        get(other, null);
        // a pool shut down while still registered gives way to a new one
        manager.getPool(other).shutdown();
        assertEquals(1, get(other, null).getState());
        assertFalse(manager.getPool(other).isShutdown());
        manager.closeAllPools();
        assertNull(manager.getPool(other));
        ConnectionPoolManager.shutdownIfIdle();
        assertFalse(reaperRunning());
    }

    @Test
    void withoutPoolingEachConnectionIsNewAndClosedOnRelease() throws Exception {
        String url = url("plain", "");
        AgConnection a = get(url, null);
        AgConnection b = get(url, null);
        assertNotSame(a, b);
        assertNull(a.getPool());
        manager.releaseConnection(a);
        assertEquals(2, a.getState());
        assertEquals(1, b.getState());
        assertNull(manager.getPool(url));

        // Opening asks the server for a session, so a missing database fails here; the pool keeps no slot for it.
        String missing = url("missing", "UseConnectionPooling=true;PoolMaxSize=1;PoolWaitTime=0").replace("pool12", "nosuchdb");
        assertThrows(OptionException.class, () -> get(missing, null));
        assertEquals(0, manager.getPool(missing).getActiveCount());
        String message = assertThrows(OptionException.class, () -> get(missing, null)).getMessage();
        assertTrue(message.contains("nosuchdb"), message);
    }

    @Test
    void maxSizeBoundsTheConnectionsInUseAndTheNextCallerWaitsThenFails() throws Exception {
        String url = url("bounded", "UseConnectionPooling=true;PoolMaxSize=1;PoolWaitTime=1");
        AgConnection held = get(url, null);
        long start = System.currentTimeMillis();
        OptionException e = assertThrows(OptionException.class, () -> get(url, null));
        assertTrue(System.currentTimeMillis() - start >= 1000);
        assertTrue(e.getMessage().contains("within 1 seconds"), e.getMessage());

        // A caller that waits gets the connection released meanwhile.
        new Thread(() -> {
            try {
                Thread.sleep(200);
                manager.releaseConnection(held);
            } catch (Exception ignored) {
            }
        }).start();
        assertSame(held, get(url, null));
    }

    @Test
    void idleTimeoutClosesIdleConnectionsDownToTheMinimumAndLifetimeExpires() throws Exception {
        String url = url("idle", "UseConnectionPooling=true;PoolIdleTimeout=1;PoolMinSize=1");
        AgConnection a = get(url, null);
        AgConnection b = get(url, null);
        manager.releaseConnection(a);
        manager.releaseConnection(b);
        Thread.sleep(3600);
        ConnectionPool pool = manager.getPool(url);
        assertEquals(1, pool.getIdleCount());
        assertEquals(2, a.getState());
        assertEquals(1, b.getState());

        String lived = url("lifetime", "UseConnectionPooling=true;ConnectionLifetime=1");
        AgConnection old = get(lived, null);
        Thread.sleep(1100);
        manager.releaseConnection(old);
        assertEquals(2, old.getState());
        assertNotSame(old, get(lived, null));
    }

    @Test
    void urlPropertiesWinUnderscoreKeysDoNotSplitPoolsAndKeysIgnoreWhitespace() throws Exception {
        String url = url("fromurl", "Use Connection Pooling=true;PoolMaxSize=1;PoolWaitTime=0");
        Hashtable<String, Object> props = new Hashtable<>();
        props.put("poolmaxsize", "5");
        props.put("Tag", "fromtable");
        props.put("_trace", "one");
        AgConnection a = get(url, props);
        assertEquals("fromurl", a.getConnection().getProperty("Tag"));
        props.put("_trace", "two");
        assertThrows(OptionException.class, () -> get(url, props));
        manager.releaseConnection(a);
        LogSink sink = (level, code, message) -> { };
        props.put("_logsinkevent", sink);
        assertSame(a, get(url, props));
        assertSame(sink, a.getConnection().getLogger());
    }
}
