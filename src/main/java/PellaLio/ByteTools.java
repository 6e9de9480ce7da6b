package PellaLio;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Byte helpers: text conversion and hashing.
 */
class ByteTools {
    /** Digest names by algorithm number (1 MD5 ... 8 SHA-512/256). */
    private static final String[] HASHES = {"MD5", "SHA-1", "SHA-224", "SHA-256", "SHA-384", "SHA-512",
            "SHA-512/224", "SHA-512/256"};

    public static byte[] fromString(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    public static String toHex(byte[] data) {
        return ByteFormat.toHex(data);
    }

    public static byte[] hash(int algorithm, byte[] data) {
        if (algorithm < 1 || algorithm > HASHES.length)
            throw new IllegalArgumentException("Unknown hash algorithm: " + algorithm);
        try {
            return MessageDigest.getInstance(HASHES[algorithm - 1]).digest(data);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
