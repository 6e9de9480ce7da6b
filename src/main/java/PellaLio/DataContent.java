package PellaLio;

/**
 * Content held whole: one OCTET STRING.
 */
class DataContent extends BerEncoder.Node {
    private final byte[] content;

    DataContent(byte[] content) {
        this.content = content;
    }

    void encode(BerEncoder out) {
        out.definite(0x04, content);
    }
}
