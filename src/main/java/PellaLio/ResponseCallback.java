package PellaLio;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.zip.GZIPInputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Takes a gRPC answer: splits its body into messages (1 flag byte, 4 length bytes, the message)
 * and keeps a non-zero grpc-status, or a failed transfer, as the error that complete() throws.
 */
public class ResponseCallback implements Callback {
    private final ConnectionLogger logger;
    private final SpannerResponse result;
    private OptionException error;

    public ResponseCallback(ConnectionLogger logger, SpannerResponse result) {
        this.logger = logger;
        this.result = result;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        error = Messages.exception("14", "The request to {0} failed: {1}", new Object[] {call.request().url(), e});
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        byte[] body = response.body().bytes();
        String status = response.trailers().get("grpc-status");
        String message = response.trailers().get("grpc-message");
        if (status == null) {
            // a trailers-only answer carries its status in the headers
            status = response.header("grpc-status");
            message = response.header("grpc-message");
        }
        if (!"0".equals(status)) {
            error = Messages.exception(status == null ? String.valueOf(response.code()) : status, "{0}",
                    new Object[] {message == null ? "HTTP status " + response.code()
                            : URLDecoder.decode(message.replace("+", "%2B"), StandardCharsets.UTF_8)});
            return;
        }
        for (int offset = 0; offset + 5 <= body.length; ) {
            int length = ((body[offset + 1] & 0xff) << 24) | ((body[offset + 2] & 0xff) << 16)
                    | ((body[offset + 3] & 0xff) << 8) | (body[offset + 4] & 0xff);
            byte[] frame = Arrays.copyOfRange(body, offset + 5, offset + 5 + length);
            if (body[offset] == 1) {
                frame = new GZIPInputStream(new ByteArrayInputStream(frame)).readAllBytes();
            }
            result.getMessages().add(new ProtoMessage(frame));
            offset += 5 + length;
        }
    }

    /** Throws the answer's error, if it has one. */
    public void complete() throws OptionException {
        if (error != null) {
            if (logger != null) {
                logger.log(4, error.getCode(), error.getMessage());
            }
            throw error;
        }
    }
}
