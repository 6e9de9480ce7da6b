package PellaLio;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/** Sends a framed gRPC request over HTTP/2 (h2c for http://), waiting at most Timeout seconds (7200). */
public class RequestExecutor {
    private static final OkHttpClient H2C = new OkHttpClient.Builder()
            .protocols(List.of(Protocol.H2_PRIOR_KNOWLEDGE)).build();
    private static final OkHttpClient H2 = new OkHttpClient.Builder()
            .protocols(List.of(Protocol.HTTP_2, Protocol.HTTP_1_1)).build();

    private final SpannerConnection connection;

    public RequestExecutor(SpannerConnection connection) {
        this.connection = connection;
    }

    public ResponseCallback execute(RequestSettings request, byte[] payload, ResponseCallback callback) {
        OkHttpClient client = request.getUrl().startsWith("http://") ? H2C : H2;
        long timeout = TextUtil.parseLong(connection.get("Timeout"), 7200L);
        client = client.newBuilder().readTimeout(timeout, TimeUnit.SECONDS).build();
        Request.Builder builder = new Request.Builder().url(request.getUrl())
                .post(RequestBody.create(payload, MediaType.get(request.getContentType())));
        for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
            builder.header(header.getKey(), header.getValue());
        }
        Call call = client.newCall(builder.build());
        try (Response response = call.execute()) {
            callback.onResponse(call, response);
        } catch (IOException e) {
            callback.onFailure(call, e);
        }
        return callback;
    }
}
