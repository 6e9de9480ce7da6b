package PellaLio;

/** Receives a connection's log lines: level (1 errors .. 5 detail), code, message. */
public interface ConnectionLogger {
    void log(int level, String code, String message);
}
