package PellaLio;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Vector;

/**
 * HPACK decoding of HTTP/2 header blocks.
 */
class MessageCodec {
    /** Decodes a header block into {name, value} pairs, keeping the table state in ctx. */
    public static Vector decodeHeaderBlock(byte[] data, int offset, int length, CryptoContext ctx) {
        Vector<String[]> fields = new Vector<>();
        try {
            ctx.decoder.decode(new ByteArrayInputStream(data, offset, length), (name, value, sensitive) ->
                    fields.add(new String[] {new String(name, StandardCharsets.UTF_8), new String(value, StandardCharsets.UTF_8)}));
        } catch (IOException e) {
            throw new CodecException(10001, "Invalid header block: " + PlatformException.describe(e));
        } finally {
            ctx.decoder.endHeaderBlock();
        }
        return fields;
    }
}
