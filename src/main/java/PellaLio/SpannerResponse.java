package PellaLio;

import java.util.ArrayList;
import java.util.List;

/** The messages of one gRPC answer, in order. */
public class SpannerResponse {
    private final List<ProtoMessage> messages = new ArrayList<>();

    public List<ProtoMessage> getMessages() {
        return messages;
    }
}
