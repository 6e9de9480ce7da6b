package PellaLio;

import java.math.BigInteger;

/**
 * A CMS SignerInfo naming its signer by issuer and serial number; RSA signatures.
 */
class SignerInfo extends BerEncoder.Node {
    byte[] issuer;
    BigInteger serial;
    DigestAlgorithmId digestAlgorithm;
    /** The content of the signed attributes' SET, or null. */
    byte[] signedAttributes;
    byte[] signature;

    void encode(BerEncoder out) {
        BerEncoder body = new BerEncoder().integer(BigInteger.ONE)
                .wrap(0x30, new BerEncoder().write(issuer).integer(serial));
        digestAlgorithm.encode(body);
        if (signedAttributes != null)
            body.definite(0xA0, signedAttributes);
        out.wrap(0x30, body.wrap(0x30, new BerEncoder().oid("1.2.840.113549.1.1.1").nullValue()).definite(0x04, signature));
    }
}
