package PellaLio;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.interfaces.ECKey;
import java.security.interfaces.RSAKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads a PEM file holding a certificate, its chain (leaf first) and its unencrypted private key
 * ("PRIVATE KEY", or "RSA PRIVATE KEY").
 */
public class PemKeyReader extends KeyPairHolder {
    public static final int RSA_KEY = 1;
    public static final int EC_KEY = 2;

    private static final Pattern BLOCK = Pattern.compile("-----BEGIN ([A-Z ]+)-----([^-]*)-----END \\1-----");

    private final List<X509Certificate> certificates = new ArrayList<>();
    private int keyType;

    public PemKeyReader(String fileName) throws Exception {
        Matcher m = BLOCK.matcher(Files.readString(Path.of(fileName), StandardCharsets.US_ASCII));
        CertificateFactory factory = CertificateFactory.getInstance("X.509");
        while (m.find()) {
            byte[] der = Base64.getMimeDecoder().decode(m.group(2));
            if (m.group(1).equals("CERTIFICATE"))
                certificates.add((X509Certificate) factory.generateCertificate(new ByteArrayInputStream(der)));
            else if (m.group(1).equals("PRIVATE KEY"))
                readKey(der);
            else if (m.group(1).equals("RSA PRIVATE KEY")) // PKCS#1, wrapped as PKCS#8
                readKey(new BerEncoder().wrap(0x30, new BerEncoder().integer(BigInteger.ZERO)
                        .wrap(0x30, new BerEncoder().oid(SignerInfo.RSA_ENCRYPTION).nullValue())
                        .definite(0x04, der)).toByteArray());
        }
        if (privateKey == null || certificates.isEmpty())
            throw Messages.exception("PemKeyReader", "The file \"{0}\" does not hold a certificate and its private key.", new Object[]{fileName});
        publicKey = certificates.get(0).getPublicKey();
    }

    private void readKey(byte[] pkcs8) throws Exception {
        try {
            privateKey = getKeyFactory("RSA", null).generatePrivate(new PKCS8EncodedKeySpec(pkcs8));
            keyType = RSA_KEY;
            keyLength = ((RSAKey) privateKey).getModulus().bitLength();
        } catch (InvalidKeySpecException e) {
            privateKey = getKeyFactory("EC", null).generatePrivate(new PKCS8EncodedKeySpec(pkcs8));
            keyType = EC_KEY;
            keyLength = ((ECKey) privateKey).getParams().getCurve().getField().getFieldSize();
        }
    }

    /** The certificates of the file, leaf first. */
    public X509Certificate[] getCertificates() {
        return certificates.toArray(new X509Certificate[0]);
    }

    @Override
    public int getKeyType() {
        return keyType;
    }
}
