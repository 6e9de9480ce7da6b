package PellaLio;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An HTTP request to Spanner before it is sent: URL, content type, authorization and headers.
 * The HTTP version and the transport options are kept as given; the URL's scheme picks h2 or h2c.
 */
public class RequestSettings {
    private String url;
    private String httpVersion;
    private String contentType;
    private String options;
    private final Map<String, String> headers = new LinkedHashMap<>();

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setHttpVersion(String httpVersion) {
        this.httpVersion = httpVersion;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public void setOptions(String options) {
        this.options = options;
    }

    public void setAuthorization(String authorization) {
        addHeader("authorization", authorization);
    }

    public void addHeader(String name, String value) {
        headers.put(name, value);
    }

    public Map<String, String> getHeaders() {
        return headers;
    }
}
