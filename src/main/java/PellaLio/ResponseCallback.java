package PellaLio;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.zip.GZIPInputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/** Splits a gRPC answer into messages; a non-zero grpc-status or a failed transfer is the error complete() throws. */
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
            int length = ByteBuffer.wrap(body, offset + 1, 4).getInt();
            byte[] frame = Arrays.copyOfRange(body, offset + 5, offset + 5 + length);
            if (body[offset] == 1) {
                frame = new GZIPInputStream(new ByteArrayInputStream(frame)).readAllBytes();
            }
            result.getMessages().add(new ProtoMessage(frame));
            offset += 5 + length;
        }
    }

    public void complete() throws OptionException {
        if (error != null) {
            if (logger != null) {
                logger.log(4, error.getCode(), error.getMessage());
            }
            throw error;
        }
    }
}
