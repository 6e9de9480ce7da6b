package PellaLio;

import java.util.HexFormat;

/**
 * Byte arrays as text.
 */
class ByteFormat {
    /** Lower-case hex of the bytes; "" for null. */
    public static String toHex(byte[] data) {
        return data == null ? "" : HexFormat.of().formatHex(data);
    }
}
