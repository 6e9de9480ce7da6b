package PellaLio;

import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

/**
 * The [0] IMPLICIT SET OF Certificate of a SignedData.
 */
class CertificateSet extends BerEncoder.Node {
    private final List<byte[]> certificates = new ArrayList<>();

    void add(X509Certificate certificate) {
        try {
            certificates.add(certificate.getEncoded());
        } catch (CertificateEncodingException e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        }
    }

    void encode(BerEncoder out) {
        out.definite(0xA0, BerEncoder.sorted(certificates));
    }
}
