package PellaLio;

/**
 * Process-wide settings of the library's engine.
 */
public class Engine {
    /** When true, key factories come from the BCFIPS provider. */
    public static boolean fipsEnabled = false;

    public static final byte[] emptyBytes = new byte[0];
}
