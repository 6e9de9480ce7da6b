package PellaLio;

import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Set;

/** The connections of one pool key: idle ones handed out again (last released first), new ones up to PoolMaxSize. */
public class ConnectionPool {
    private final String type;
    private final String key;
    private final String url;
    private final Hashtable properties;
    private final PoolSettings settings;
    private final ConnectionFactory factory;
    private final LinkedList<AgConnection> idle = new LinkedList<>();
    private final Set<AgConnection> active = new HashSet<>();
    private boolean shutdown;

    public ConnectionPool(String type, String key, String url, Hashtable properties, PoolSettings settings,
            ConnectionFactory factory) {
        this.type = type;
        this.key = key;
        this.url = url;
        this.properties = properties;
        this.settings = settings;
        this.factory = factory;
    }

    /** A connection, waiting up to PoolWaitTime; null when the pool is shut down. */
    public synchronized AgConnection acquire() throws Exception {
        long deadline = System.currentTimeMillis() + settings.waitTime;
        while (!shutdown) {
            AgConnection cn = idle.pollFirst();
            if (cn != null) {
                if (expired(cn) || !passesProbe(cn)) {
                    closeQuietly(cn);
                    continue;
                }
                active.add(cn);
                return cn;
            }
            if (active.size() < settings.maxSize) {
                cn = open();
                active.add(cn);
                return cn;
            }
            long left = deadline - System.currentTimeMillis();
            if (left <= 0) {
                throw Messages.exception("PoolTimeout",
                        "No pooled connection became free within {0} seconds; all {1} are in use.",
                        new Object[]{settings.waitTime / 1000, settings.maxSize});
            }
            wait(left);
        }
        return null;
    }

    public synchronized void release(AgConnection cn) throws Exception {
        if (!active.remove(cn)) {
            return;
        }
        if (shutdown || expired(cn)) {
            cn.close();
        } else {
            cn.releasedAt = System.currentTimeMillis();
            idle.addFirst(cn);
        }
        notifyAll();
    }

    /** Closes connections idle past PoolIdleTimeout (down to PoolMinSize) and expired ones. */
    public synchronized void reap() {
        long now = System.currentTimeMillis();
        for (Iterator<AgConnection> it = idle.descendingIterator(); it.hasNext(); ) {
            AgConnection cn = it.next();
            boolean idleTooLong = settings.idleTimeout > 0 && now - cn.releasedAt >= settings.idleTimeout
                    && active.size() + idle.size() > settings.minSize;
            if (idleTooLong || expired(cn)) {
                it.remove();
                closeQuietly(cn);
            }
        }
    }

    /** Idle connections close now, active ones when released. */
    public synchronized void shutdown() {
        shutdown = true;
        while (!idle.isEmpty()) {
            closeQuietly(idle.removeFirst());
        }
        notifyAll();
    }

    public synchronized boolean isShutdown() {
        return shutdown;
    }

    public synchronized void dispose() {
        idle.addAll(active);
        active.clear();
        while (!idle.isEmpty()) {
            closeQuietly(idle.removeFirst());
        }
    }

    public synchronized int getActiveCount() {
        return active.size();
    }

    public synchronized int getIdleCount() {
        return idle.size();
    }

    private AgConnection open() throws Exception {
        AgConnection cn = factory == null ? new AgConnection(type) : factory.createConnection(type);
        cn.setUrl(url);
        cn.setPoolKey(key);
        properties.forEach((k, v) -> cn.setProperty((String) k, v));
        cn.open();
        cn.setPool(this);
        return cn;
    }

    private boolean expired(AgConnection cn) {
        return settings.lifetime > 0 && System.currentTimeMillis() - cn.openedAt >= settings.lifetime;
    }

    private boolean passesProbe(AgConnection cn) {
        try {
            if (settings.testConnection) {
                cn.probe();
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private static void closeQuietly(AgConnection cn) {
        try {
            cn.close();
        } catch (Exception e) {
            // dropped all the same
        }
    }
}
