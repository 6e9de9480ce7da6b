package PellaLio;

/** Makes the (not yet opened) connections of a type for the pool manager. */
public interface ConnectionFactory {
    AgConnection createConnection(String type) throws Exception;
}
