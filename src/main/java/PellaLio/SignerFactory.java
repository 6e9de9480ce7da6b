package PellaLio;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.Signature;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.List;

/**
 * Makes the digest algorithm, certificates and signer infos of a SignedData.
 */
final class SignerFactory {
    /** The algorithm of digest type 1 SHA-1, 2 MD5, 3 SHA-224, 4 SHA-256, 5 SHA-384 or 6 SHA-512. */
    static DigestAlgorithmId getDigestAlgorithm(int digestType) {
        if (digestType < 1 || digestType > AlgorithmNames.OIDS.length)
            throw new IllegalArgumentException(Messages.format(Messages.get("Unknown digest type {0}."), new Object[] {digestType}));
        DigestAlgorithmId id = new DigestAlgorithmId();
        id.algorithm.value = AlgorithmNames.OIDS[digestType - 1];
        return id;
    }

    /** A signer info naming the certificate's issuer and serial number. */
    static SignerInfo getSignerInfo(SigningCertificate sc) {
        SignerInfo si = new SignerInfo();
        si.issuer = sc.certificate.getIssuerX500Principal().getEncoded();
        si.serial = sc.certificate.getSerialNumber();
        return si;
    }

    /** Adds the signer's certificate, and with includeChain the rest of its chain. */
    static void addCertificates(CertificateSet set, SigningCertificate sc, SignerInfo si, boolean includeChain) {
        for (int i = 0; i < (includeChain ? sc.chain.length : 1); i++)
            set.add(sc.chain[i]);
    }

    /** Signs the digest, or the signed attributes (content type, digest, signing time); no timestamp is fetched. */
    static SignerInfo createSignerEntry(byte[] contentDigest, DigestAlgorithmId digestId, boolean detached,
                                        SignerInfo si, SigningCertificate sc, boolean includeSignedAttributes,
                                        boolean includeTimestamp, int mode, String timestampUrl) {
        try {
            byte[] digest = contentDigest;
            si.digestAlgorithm = digestId;
            if (includeSignedAttributes) {
                String now = DateTimeFormatter.ofPattern("yyMMddHHmmss'Z'").format(ZonedDateTime.now(ZoneOffset.UTC));
                si.signedAttributes = BerEncoder.sorted(List.of(
                        attribute("1.2.840.113549.1.9.3", new BerEncoder().oid("1.2.840.113549.1.7.1")),
                        attribute("1.2.840.113549.1.9.4", new BerEncoder().definite(0x04, contentDigest)),
                        attribute("1.2.840.113549.1.9.5", new BerEncoder().definite(0x17, now.getBytes()))));
                // signed as a SET, not as the [0] they are sent in
                digest = MessageDigest.getInstance(AlgorithmNames.getName(digestId.algorithm.value))
                        .digest(new BerEncoder().definite(0x31, si.signedAttributes).toByteArray());
            }
            // PKCS#1 v1.5 over the DigestInfo, the same way for every digest type
            Signature signature = Signature.getInstance("NONEwithRSA");
            signature.initSign(sc.privateKey);
            signature.update(new BerEncoder().wrap(0x30, new BerEncoder().write(digestId.toDer()).definite(0x04, digest)).toByteArray());
            si.signature = signature.sign();
            return si;
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(Messages.format(Messages.get("Signing failed: {0}"), new Object[] {e.getMessage()}), e);
        }
    }

    private static byte[] attribute(String oid, BerEncoder value) {
        return new BerEncoder().wrap(0x30, new BerEncoder().oid(oid).wrap(0x31, value)).toByteArray();
    }
}
