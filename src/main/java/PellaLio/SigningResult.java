package PellaLio;

/**
 * An encoded SignedData and the offset where its streamed content goes.
 */
class SigningResult {
    final byte[] encoded;
    final int splitOffset;

    SigningResult(byte[] encoded, int splitOffset) {
        this.encoded = encoded;
        this.splitOffset = splitOffset;
    }
}
