/*
 * Hands out database connections, either from a pool chosen by URL and properties or as freshly
 * opened standalone connections when pooling is off. getConnectionWithProperties builds the pool
 * key, finds or creates the pool under a static lock, and starts a background reaper before
 * acquiring from a pool. The static pool table is replaced by a filled copy when a pool is added,
 * not changed in place. releaseConnection returns pooled connections to their pool and closes the
 * others, and shutdownIfIdle stops the reaper once no pool holds any connection.
 */
package PellaLio;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Hashtable;

public class ConnectionPoolManager {

	public static ConnectionPoolManager getInstance() {
		return INSTANCE;
	}

	public ConnectionPool getPool(String uri) {
		ConnectionPool pool = null;
		// A null or unknown key yields null; this lookup never creates a pool.
		if (uri != null && pools.containsKey(uri)) {
			pool = pools.get(uri);
		}
		return pool;
	}

	public DbConnection getConnection(String type, String url) throws Exception {
		return getConnectionWithProperties(type, url, null);
	}

	public DbConnection getConnectionWithProperties(String type, String urlNoAuth,
			Hashtable props) throws Exception {

		ConnectionPool pool = null;

		// The same URL with different string-valued properties gets a different key and so a
		// separate pool.
		String uri = buildPoolKey(urlNoAuth, props);

		if (pools.containsKey(uri)) {
			pool = pools.get(uri);
		} else {
			synchronized (LOCK) {
				// Checked again under the lock because another thread may have created the pool
				// after the unlocked check.
				if (pools.containsKey(uri)) {
					pool = pools.get(uri);
				} else {
					Hashtable properties = parseUrlProperties(urlNoAuth);
					// Values parsed from the URL win; passed properties only fill keys the URL
					// lacks.
					properties = mergeProperties(properties, props);
					PoolSettings settings = parsePoolSettings(properties);
					// With pooling disabled no pool is registered, pool stays null, and a
					// standalone connection is opened further down.
					if (settings.enabled) {
						pool = new ConnectionPool(type, uri, urlNoAuth, properties, settings, factory);
						Hashtable<String, ConnectionPool> newPools = new Hashtable<>();
						Enumeration e = pools.keys();
						while (e.hasMoreElements()) {
							String k = (String) e.nextElement();
							newPools.put(k, pools.get(k));
						}
						newPools.put(uri, pool);
						pools = newPools;
					}
				}
			}
		}

		LogSink sink = null;
		if (props != null) {
			// A LogSink stored under this underscore key is attached to the returned connection;
			// underscore keys are also left out of the pool key.
			if (props.containsKey("_logsinkevent")) {
				Object o = props.get("_logsinkevent");
				if (o != null && o instanceof LogSink) {
					sink = (LogSink) o;
				}
			}
		}

		if (pool == null) {
			// Properties are parsed again here because the table built above was local to the
			// locked block.
			Hashtable properties = parseUrlProperties(urlNoAuth);
			properties = mergeProperties(properties, props);
			AgConnection cn = null;

			if (factory == null)
				cn = new AgConnection(type);
			else
				cn = factory.createConnection(type);

			if (sink != null) {
				cn.setLogSink(sink);
			}

			cn.setUrl(urlNoAuth);
			cn.setPoolKey(uri);

			// The key is looked up in lower case, like the pool settings keys; a missing value
			// counts as false.
			String driverConfigOnly = (String) properties.get("DriverConfigOnly"
					.toLowerCase());
			if (StringUtils.toBoolean(driverConfigOnly, false)) {

				cn.getSettings().setDriverConfigOnly(true);

			}

			// Every merged property is set on the connection before open() so that it opens with
			// them.
			Enumeration keys = properties.keys();
			while (keys.hasMoreElements()) {
				String k = (String) keys.nextElement();
				cn.setProperty(k, properties.get(k));
			}

			cn.open();

			return cn;
		}

		// The reaper starts on first pooled use, and again after shutdownIfIdle has stopped it.
		startReaper();

		AgConnection cn = null;
		// A pool already shut down is not asked for a connection; if a live pool's acquire returns
		// null, that null reaches the caller.
		if (!pool.isShutdown())
			cn = pool.acquire();

		// A pool shut down between lookup and acquire is dropped from the table if still there and
		// retried, which creates a new pool or opens a plain connection.
		if (cn == null && pool.isShutdown()) {
			synchronized (LOCK) {
				// The two-argument remove drops the entry only if it still maps to this pool, so a
				// replacement pool made meanwhile by another thread stays.
				pools.remove(uri, pool);
			}
			return this.getConnectionWithProperties(type, urlNoAuth, props);
		}

		if (sink != null) {
			if (cn != null)
				cn.setLogSink(sink);
		}

		return cn;
	}

	public void releaseConnection(DbConnection conn) throws Exception {
		// A null connection is a no-op; a connection of another class fails this cast.
		AgConnection cn = (AgConnection) conn;
		if (cn == null) {
			return;
		}
		// Connections that belong to a pool go back to it; standalone ones are closed unless their
		// state is already 2.
		ConnectionPool pool = cn.getPool();
		if (pool != null) {
			startReaper();
			pool.release(cn);
		} else {

			if (cn.getState() != 2)
				cn.close();

		}
	}

	public void closeAllPools() throws Exception {
		// These methods lock LOCK, under which getConnectionWithProperties swaps the pools table.
		synchronized (LOCK) {

			Enumeration e = pools.keys();
			while (e.hasMoreElements()) {
				String uri = (String) e.nextElement();
				closePool(uri);

			}

		}
	}

	/**
	 * The pool is shut down before it leaves the table and is disposed after; an unknown key does
	 * nothing.
	 */
	public void closePool(String uri) throws Exception {
		if (uri == null) {
			return;
		}
		synchronized (LOCK) {

			if (pools.containsKey(uri)) {
				ConnectionPool pool = pools.get(uri);
				pool.shutdown();
				pools.remove(uri);
				pool.dispose();
			}
		}
	}

	/**
	 * Sums active and idle connections over all pools under the lock; with no pools the count
	 * stays 0 and the reaper is stopped too.
	 */
	public static void shutdownIfIdle() {
		synchronized (LOCK) {
			int connectionCount = 0;
			if (pools.size() == 0)
				;
			else {
				for (ConnectionPool pool : pools.values()) {
					connectionCount += (pool.getActiveCount() + pool.getIdleCount());
				}

			}

			if (connectionCount == 0) {
				if (reaper != null) {
					reaper.stop();
					reaper = null;
				}
			}
		}
	}

	/**
	 * Without properties the key is the URL itself; otherwise only non-empty String values with
	 * keys not starting with an underscore are appended, so a LogSink or an empty value never
	 * changes the key.
	 */
	private static String buildPoolKey(String url, Hashtable props)
			throws Exception {
		if (props == null || props.size() == 0) {
			return url;
		}
		KeyBuilder sb = new KeyBuilder();
		Enumeration e = props.keys();
		while (e.hasMoreElements()) {

			String key = (String) e.nextElement();
			Object o = props.get(key);
			if (o != null && !"".equals(o) && !key.startsWith("_")
					&& o instanceof String) {

				sb.append(key);
				sb.append((String) o);

			}
		}
		return url + sb.build();
	}

	/**
	 * Unless useconnectionpooling is true, a disabled 1/1 setting is returned and the other keys
	 * are ignored. Times are read in seconds and returned in milliseconds, so poolidletimeout 30
	 * gives 30000; defaults are min 1, max 100, lifetime 0, and idle and wait 60 seconds.
	 */
	static PoolSettings parsePoolSettings(Hashtable p) throws Exception {
		if (!StringUtils.toBoolean((String) p.get("useconnectionpooling"),
				false)) {
			return new PoolSettings(1, 1, 0, 0, 0, false, false);
		} else {
			int min = StringUtils.toInt((String) p.get("poolminsize"),
					1);
			int max = StringUtils.toInt((String) p.get("poolmaxsize"),
					100);
			int connLife = StringUtils.toInt(
					(String) p.get("connectionlifetime"),
					0) * 1000;
			int idleTimeout = StringUtils.toInt(
					(String) p.get("poolidletimeout"),
					60) * 1000;
			int waitTime = StringUtils.toInt(
					(String) p.get("poolwaittime"),
					60) * 1000;
			boolean test = StringUtils.toBoolean(
					(String) p.get("testpooledconnection"),
					false);

			// A minimum above the maximum is clamped: poolminsize 10 with poolmaxsize 5 gives a
			// minimum of 5.
			if (min > max)
				min = max;

			return new PoolSettings(min, max, idleTimeout, connLife,
					waitTime, true, test);
		}
	}

	/**
	 * Returns a copy of a with b's missing keys added, so a wins on conflicts; when b is null, a
	 * itself is returned without copying.
	 */
	private Hashtable mergeProperties(Hashtable a, Hashtable b) {
		if (b == null) {
			return a;
		}
		Enumeration e = b.keys();
		Hashtable c = new Hashtable(a);
		while (e.hasMoreElements()) {
			String key = (String) e.nextElement();
			if (!a.containsKey(key)) {
				c.put(key, b.get(key));
			}
		}
		return c;
	}

	private static Hashtable parseUrlProperties(String urlNoAuth) throws Exception {
		Hashtable properties = new Hashtable();
		Hashtable parsed = StringCodec.parseProperties(urlNoAuth, true);
		Enumeration e = parsed.keys();
		while (e.hasMoreElements()) {
			String key = (String) e.nextElement();
			Object val = parsed.get(key);
			// Whitespace is removed from each key, so "pool max size" is stored as "poolmaxsize"
			// and the lower-case lookups above still find it.
			String nKey = StringUtils.replaceAll(key, "\\s+", "");
			properties.put(nKey, val);
		}
		return properties;
	}

	static Collection<ConnectionPool> allPools() {
		// A copy, so the reaper walks a list that closePool cannot change under it.
		return new ArrayList<>(pools.values());
	}

	private void startReaper() {
		synchronized (LOCK) {
			if (reaper == null) {
				reaper = new ReaperTimer();
				reaper.start(3000L, 3000L);

			}
		}
	}

	private static ConnectionPoolManager INSTANCE = new ConnectionPoolManager();

	private ConnectionFactory factory = null;
	private static Object LOCK = new Object();

	private static ReaperTimer reaper;
	/**
	 * Keyed by buildPoolKey output and shared by all callers, since it is static.
	 */
	private static Hashtable<String, ConnectionPool> pools = new Hashtable<>();
}
