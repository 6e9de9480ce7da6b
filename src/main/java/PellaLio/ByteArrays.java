package PellaLio;

import java.util.Arrays;

/**
 * Byte array helpers.
 */
final class ByteArrays {
    static byte[] copyOf(byte[] bytes) {
        return bytes.clone();
    }

    static byte[] slice(byte[] bytes, int offset, int length) {
        return Arrays.copyOfRange(bytes, offset, offset + length);
    }
}
