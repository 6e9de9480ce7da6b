package PellaLio;

/**
 * Receives a connection's log lines: a level (1 errors .. 5 detail), a code and a message.
 */
public interface ConnectionLogger {
    void log(int level, String code, String message);
}
