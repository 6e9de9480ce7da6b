package PellaLio;

import java.util.Arrays;

/**
 * A byte buffer that grows as bytes are appended.
 */
class GrowableBytes {
    private byte[] data = new byte[32];
    private int length = 0;

    /** Appends bytes[start..end). */
    public void append(byte[] bytes, int start, int end) {
        int n = end - start;
        if (length + n > data.length)
            data = Arrays.copyOf(data, Math.max(data.length * 2, length + n));
        System.arraycopy(bytes, start, data, length, n);
        length += n;
    }

    /** A copy of the bytes held. */
    public byte[] getBytes() {
        return Arrays.copyOf(data, length);
    }

    public int length() {
        return length;
    }

    public void clear() {
        length = 0;
    }

    /** A copy of the bytes from index start to the end. */
    public byte[] tail(int start) {
        return Arrays.copyOfRange(data, start, length);
    }

    /** Keeps only the first newLength bytes. */
    public void truncate(int newLength) {
        length = newLength;
    }

    public static boolean matches(byte[] a, byte[] b) {
        return Arrays.equals(a, b);
    }

    /** True when data begins with prefix. */
    public static boolean hasPrefix(byte[] data, byte[] prefix) {
        return prefix.length <= data.length && Arrays.equals(data, 0, prefix.length, prefix, 0, prefix.length);
    }
}
