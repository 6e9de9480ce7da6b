package PellaLio;

/**
 * The digest algorithms by SignerFactory digest type (1 to 6): OIDs and the JDK's names.
 */
final class AlgorithmNames {
    static final String[] OIDS = {"1.3.14.3.2.26", "1.2.840.113549.2.5", "2.16.840.1.101.3.4.2.4",
            "2.16.840.1.101.3.4.2.1", "2.16.840.1.101.3.4.2.2", "2.16.840.1.101.3.4.2.3"};
    private static final String[] NAMES = {"SHA-1", "MD5", "SHA-224", "SHA-256", "SHA-384", "SHA-512"};

    /** The name of the algorithm, or the OID itself when it is not known. */
    static String getName(String oid) {
        int i = java.util.Arrays.asList(OIDS).indexOf(oid);
        return i < 0 ? oid : NAMES[i];
    }
}
