package PellaLio;

/**
 * A CMS SignedData: version, digest algorithms, encapsulated content, certificates and signer infos.
 */
class SignedDataContent extends BerEncoder.Node {
    final BerEncoder.Value<Integer> version = new BerEncoder.Value<>();
    final BerEncoder.SetOf<DigestAlgorithmId> digestAlgorithms = new BerEncoder.SetOf<>();
    final ContentInfoBuilder contentInfo = new ContentInfoBuilder();
    CertificateSet certificates = new CertificateSet();
    final BerEncoder.SetOf<SignerInfo> signerInfos = new BerEncoder.SetOf<>();

    void encode(BerEncoder out) {
        out.open(0x30);
        version.encode(out);
        digestAlgorithms.encode(out);
        contentInfo.encode(out);
        if (certificates.present)
            certificates.encode(out);
        signerInfos.encode(out);
        out.end();
    }
}
