package PellaLio;

/**
 * Content streamed later: a constructed OCTET STRING whose chunks go at the split mark.
 */
class EmptyDataContent extends BerEncoder.Node {
    void encode(BerEncoder out) {
        out.open(0x24).splitOffset = out.toByteArray().length;
        out.end();
    }
}
