package PellaLio;

import java.util.LinkedHashMap;
import java.util.Map;

/** An HTTP request to Spanner before it is sent; the URL picks h2 or h2c, so HTTP version and options are not kept. */
public class RequestSettings {
    private String url;
    private String contentType;
    private final Map<String, String> headers = new LinkedHashMap<>();

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setHttpVersion(String httpVersion) {
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public void setOptions(String options) {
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
