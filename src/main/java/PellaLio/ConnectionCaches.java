/*
 * Groups one object cache for schemas and two name caches, for tables and indexes, so that
 * clearAll empties all three together.
 */
package PellaLio;

class ConnectionCaches {
    public ConnectionCaches() {
        schemaCache = new ObjectCache();
        tableCache = new NameCache();
        indexCache = new NameCache();
    }
    public void clearAll() {
        schemaCache.clear();
        tableCache.clear();
        indexCache.clear();
    }
    public ObjectCache schemaCache;
    public NameCache tableCache;
    public NameCache indexCache;
}
