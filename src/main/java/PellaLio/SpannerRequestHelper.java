package PellaLio;

/**
 * Helper utility class for building Spanner requests.
 * Contains common utilities for URL building, header construction, and required property handling.
 */
public class SpannerRequestHelper {

    /**
     * Builds HTTP url for making an api call
     */
    public static String buildUrl(SpannerConnection properties, String method){

        String urlPartTemplate = "{0}/{1}";
        // With no Server setting the public Spanner endpoint is used; a trailing slash is removed
        // so the join gives one '/'.
        String server = properties.get("Server");
        if (TextUtil.isEmpty(server))
            server = "https://spanner.googleapis.com";
        else if (server.endsWith("/"))
            server = server.substring(0, server.length() - 1);

        return TextUtil.format(urlPartTemplate, new String[]{server, method});
    }

    /**
     * Retrieves a required property from connection properties, throwing exception if missing.
     */
    public static String getRequiredProperty(SpannerConnection properties, String key) throws DriverException {
        String value = properties.get(key);
        if (TextUtil.isEmpty(value)) {
            throw new DriverException("500", TextUtil.formatArg("The connection property '{0}' must be specified.", key));
        }
        return value;
    }

    /**
     * Builds standard HTTP headers for Spanner API requests.
     */
    public static RequestSettings buildRequestHeaders(SpannerConnection properties) throws DriverException {
        RequestSettings headers = StringCodec.createRequest(properties);

        // Spanner gRPC over HTTP/2 needs the grpc content type and the "te: trailers" header.
        headers.setHttpVersion("2.0"); // Version
        headers.setContentType("application/grpc");
        headers.addHeader("te", "trailers");
        headers.setOptions("AllowNTLMFallback=False");
        headers.addHeader("grpc-accept-encoding", "gzip");

        String db = buildDatabasePath(properties);
        headers.addHeader("google-cloud-resource-prefix", db);
        headers.addHeader("x-goog-request-params", db);

        // timeout: gRPC allows at most 8 digits, so it is sent in seconds (7200 s is 10 digits in us)
        long timeout = TextUtil.parseLong(properties.get("Timeout"), 7200L);
        headers.addHeader("grpc-timeout", TextUtil.formatArg("{0}S", TextUtil.normalize(timeout + "")));   // GRPC timeout, s

        String oauthaccesstoken = properties.get("oauthaccesstoken");
        if (!TextUtil.isEmpty(oauthaccesstoken)) {
            headers.setAuthorization("Bearer " + oauthaccesstoken);
        } else {
            // A missing OAuth token fails header building outright; there is no anonymous
            // fallback.
            throw new DriverException("500", "Auth token required.");
        }

        return headers;
    }

    /**
     * Frames a message according to the GRPC specification: 0 - means "not compressed"
     * next 4 bytes - message length
     * message
     */
    public static byte[] frameMessage(byte[] msg) throws DriverException {
        // prefix the message with the compression flag and its length
        byte[] result;
        try {
            // gRPC frame: 1 flag byte (0 = uncompressed), a 4-byte length, then the body; e.g. a
            // 10-byte message becomes 15 bytes.
            ByteWriter msgBuf = new ByteWriter();
            int compressed = 0;
            msgBuf.writeByte(compressed);

            int length = msg.length;
            msgBuf.writeInt(length);
            msgBuf.write(msg, 0, msg.length);
            result = msgBuf.toByteArray();

        } catch (Exception ex) {
            throw new DriverException("", "Can't prepare post data");
        }
        return result;

    }

    /**
     * Builds the database path for Spanner API: projects/{project}/instances/{instance}/databases/{database}
     */
    public static String buildDatabasePath(SpannerConnection properties) throws DriverException {
        String pathTemplate = "projects/{0}/instances/{1}/databases/{2}";
        String projectId = getRequiredProperty(properties, "ProjectId");
        String instanceId = getRequiredProperty(properties, "InstanceId");
        // Each part is required; an empty one throws a DriverException naming the property.
        String dbName = getRequiredProperty(properties, "database");

        return TextUtil.format(pathTemplate, new String[] {
                projectId,
                instanceId,
                dbName
        });
    }
}
