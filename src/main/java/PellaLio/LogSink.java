package PellaLio;

/** Receives the log lines of the connections it is set on. */
public interface LogSink extends ConnectionLogger {
}
