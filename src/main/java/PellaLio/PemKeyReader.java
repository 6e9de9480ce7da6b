package PellaLio;

import java.io.ByteArrayInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.openssl.jcajce.JceOpenSSLPKCS8DecryptorProviderBuilder;
import org.bouncycastle.pkcs.PKCS8EncryptedPrivateKeyInfo;

/**
 * Reads a PEM file holding certificates (leaf first) and their RSA private key (PKCS#8, encrypted with the password or not).
 */
public class PemKeyReader extends KeyPairHolder {
    private static final Pattern BLOCK = Pattern.compile("-----BEGIN ([A-Z ]+)-----([^-]*)-----END \\1-----");

    private final List<X509Certificate> certificates = new ArrayList<>();

    public PemKeyReader(String fileName, char[] password) throws Exception {
        Matcher m = BLOCK.matcher(Files.readString(Path.of(fileName)));
        while (m.find()) {
            byte[] der = Base64.getMimeDecoder().decode(m.group(2));
            if (m.group(1).equals("CERTIFICATE"))
                certificates.add((X509Certificate) CertificateFactory.getInstance("X.509")
                        .generateCertificate(new ByteArrayInputStream(der)));
            else if (m.group(1).matches("(ENCRYPTED )?PRIVATE KEY")) {
                // the JDK's EncryptedPrivateKeyInfo reads no PBES2 with DES-EDE3, which openssl writes
                if (m.group(1).startsWith("ENCRYPTED"))
                    der = new PKCS8EncryptedPrivateKeyInfo(der).decryptPrivateKeyInfo(new JceOpenSSLPKCS8DecryptorProviderBuilder()
                            .setProvider(new BouncyCastleProvider()).build(password)).getEncoded();
                privateKey = getKeyFactory("RSA", null).generatePrivate(new PKCS8EncodedKeySpec(der));
                keyLength = ((RSAKey) privateKey).getModulus().bitLength();
            }
        }
        if (privateKey == null || certificates.isEmpty())
            throw Messages.exception("PemKeyReader", "The file \"{0}\" does not hold a certificate and its private key.", new Object[] {fileName});
        publicKey = certificates.get(0).getPublicKey();
    }

    /** The certificates of the file, leaf first. */
    public X509Certificate[] getCertificates() {
        return certificates.toArray(new X509Certificate[0]);
    }

    @Override
    public int getKeyType() {
        return 1; // RSA
    }
}
