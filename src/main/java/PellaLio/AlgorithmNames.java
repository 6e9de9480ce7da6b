package PellaLio;

import java.util.Map;

/**
 * Names of the digest algorithms by OID, as the JDK's MessageDigest knows them.
 */
final class AlgorithmNames {
    private static final Map<String, String> NAMES = Map.of(
            "1.3.14.3.2.26", "SHA-1",
            "1.2.840.113549.2.5", "MD5",
            "2.16.840.1.101.3.4.2.4", "SHA-224",
            "2.16.840.1.101.3.4.2.1", "SHA-256",
            "2.16.840.1.101.3.4.2.2", "SHA-384",
            "2.16.840.1.101.3.4.2.3", "SHA-512");

    private AlgorithmNames() {
    }

    /** The name of the algorithm, or the OID itself when it is not known. */
    static String getName(String oid) {
        return NAMES.getOrDefault(oid, oid);
    }
}
