package PellaLio;

import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

/**
 * The [0] IMPLICIT SET OF Certificate of a SignedData.
 */
class CertificateSet extends BerEncoder.Node {
    final List<byte[]> certificates = new ArrayList<>();

    void add(X509Certificate certificate) throws CertificateEncodingException {
        certificates.add(certificate.getEncoded());
    }

    void encode(BerEncoder out) {
        out.setOf(0xA0, certificates);
    }
}
