package PellaLio;

/**
 * A digest AlgorithmIdentifier: the algorithm's OID with NULL parameters.
 */
class DigestAlgorithmId extends BerEncoder.Node {
    final BerEncoder.Value<String> algorithm = new BerEncoder.Value<>();

    void encode(BerEncoder out) {
        out.wrap(0x30, new BerEncoder().oid(algorithm.value).nullValue());
    }
}
