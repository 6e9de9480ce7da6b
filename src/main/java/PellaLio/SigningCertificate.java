package PellaLio;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Collections;

/**
 * A signer's certificate, its chain and private key, from a PKCS#12 (.pfx) file or a PEM file.
 */
class SigningCertificate {
    final X509Certificate certificate;
    final X509Certificate[] chain;
    final PrivateKey privateKey;

    private SigningCertificate(PrivateKey privateKey, X509Certificate[] chain) {
        this.privateKey = privateKey;
        this.chain = chain;
        this.certificate = chain[0];
    }

    static SigningCertificate fromPkcs12(String fileName, String password) throws Exception {
        char[] secret = password == null ? new char[0] : password.toCharArray();
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(fileName)) {
            store.load(in, secret);
        }
        for (String alias : Collections.list(store.aliases())) {
            Certificate[] chain = store.getCertificateChain(alias);
            if (chain != null)
                return new SigningCertificate((PrivateKey) store.getKey(alias, secret),
                        Arrays.copyOf(chain, chain.length, X509Certificate[].class));
        }
        throw Messages.exception("SigningCertificate", "The file \"{0}\" does not hold a certificate and its private key.", new Object[] {fileName});
    }

    static SigningCertificate fromPem(String fileName) throws Exception {
        PemKeyReader pem = new PemKeyReader(fileName, null);
        return new SigningCertificate(pem.getPrivateKey(), pem.getCertificates());
    }

    /** The subject's distinguished name (RFC 2253). */
    String getSubject() {
        return certificate.getSubjectX500Principal().getName();
    }
}
