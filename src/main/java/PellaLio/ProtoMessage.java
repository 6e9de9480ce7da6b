package PellaLio;

import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Parser;

/** The bytes of one protobuf message of a gRPC answer. */
public class ProtoMessage {
    private final byte[] bytes;

    public ProtoMessage(byte[] bytes) {
        this.bytes = bytes;
    }

    public <T> T parse(Parser<T> parser) throws DriverException {
        try {
            return parser.parseFrom(bytes);
        } catch (InvalidProtocolBufferException e) {
            throw new DriverException("500", "Malformed answer from Spanner: " + e.getMessage());
        }
    }
}
