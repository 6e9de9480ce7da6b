package PellaLio;

/**
 * Turns connection settings into the objects the driver works with.
 */
public class StringCodec {
    /** A new HTTP request for the connection's server; the URL and headers are set by the caller. */
    public static RequestSettings createRequest(SpannerConnection properties) {
        return new RequestSettings();
    }
}
