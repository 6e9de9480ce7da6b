package PellaLio;

/** The settings of one connection pool; times in milliseconds, 0 for none. */
public class PoolSettings {
    final int minSize;
    final int maxSize;
    final int idleTimeout;
    final int lifetime;
    final int waitTime;
    final boolean enabled;
    final boolean testConnection;

    public PoolSettings(int minSize, int maxSize, int idleTimeout, int lifetime, int waitTime,
            boolean enabled, boolean testConnection) {
        this.minSize = minSize;
        this.maxSize = maxSize;
        this.idleTimeout = idleTimeout;
        this.lifetime = lifetime;
        this.waitTime = waitTime;
        this.enabled = enabled;
        this.testConnection = testConnection;
    }
}
