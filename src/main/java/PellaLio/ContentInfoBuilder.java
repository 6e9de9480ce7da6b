package PellaLio;

/**
 * A CMS ContentInfo (content type and [0] EXPLICIT content) in BER with indefinite lengths.
 */
class ContentInfoBuilder extends BerEncoder.Node {
    final BerEncoder.Value<String> contentType = new BerEncoder.Value<>();
    final BerEncoder.Explicit content = new BerEncoder.Explicit(0xA0);

    void encode(BerEncoder out) {
        out.open(0x30);
        contentType.encode(out);
        if (content.present)
            content.encode(out);
        out.end();
    }

    /** Encodes the whole ContentInfo, split where the streamed content goes. */
    SigningResult encode() {
        BerEncoder out = new BerEncoder();
        encode(out);
        return new SigningResult(out.toByteArray(), out.splitOffset);
    }
}
