package PellaLio;

/** A connection handed out by ConnectionPoolManager and given back to it when done. */
public interface DbConnection {
}
