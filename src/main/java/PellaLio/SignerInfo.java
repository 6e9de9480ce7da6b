package PellaLio;

import java.math.BigInteger;

/**
 * A CMS SignerInfo naming its signer by issuer and serial number.
 */
class SignerInfo extends BerEncoder.Node {
    static final String RSA_ENCRYPTION = "1.2.840.113549.1.1.1";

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
        body.wrap(0x30, new BerEncoder().oid(RSA_ENCRYPTION).nullValue())
                .definite(0x04, signature);
        out.wrap(0x30, body);
    }
}
