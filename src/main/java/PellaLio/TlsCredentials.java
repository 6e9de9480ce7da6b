/*
 * Immutable holder for a server name, an optional host alias, and primary and fallback key
 * collections. The two-argument constructor leaves the alias and fallback keys null, so callers of
 * getHostAlias and getFallbackKeys must handle null.
 */
package PellaLio;

public class TlsCredentials
{
    private final String serverName;
    private final String hostAlias;
    private final KeyCollection<ValueSource> primaryKeys;
    private final KeyCollection<ValueSource> fallbackKeys;

    public TlsCredentials(String serverName, KeyCollection<ValueSource> primaryKeys)
    {
        this(serverName, null, primaryKeys, null);
    }

    /**
     * Values are stored as given with no checks, so any of them may be null.
     */
    public TlsCredentials(String serverName, String hostAlias, KeyCollection<ValueSource> primaryKeys, KeyCollection<ValueSource> fallbackKeys)
    {
        this.serverName = serverName;
        this.hostAlias = hostAlias;
        this.primaryKeys = primaryKeys;
        this.fallbackKeys = fallbackKeys;
    }

    public KeyCollection<ValueSource> getFallbackKeys()
    {
        return this.fallbackKeys;
    }

    public KeyCollection<ValueSource> getPrimaryKeys()
    {
        return this.primaryKeys;
    }

    public String getHostAlias()
    {
        return this.hostAlias;
    }

    public String getServerName()
    {
        return this.serverName;
    }
}
