package PellaLio;

import java.io.InputStream;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The content to sign: an input stream that digests what it reads.
 */
class InputSource extends DigestInputStream {
    /** Reads in, digesting with the algorithm of a SignerFactory digest type. */
    InputSource(InputStream in, int digestType) throws NoSuchAlgorithmException {
        super(in, MessageDigest.getInstance(AlgorithmNames.getName(SignerFactory.getDigestAlgorithm(digestType).algorithm.value)));
    }

    byte[] getDigest() {
        return getMessageDigest().digest();
    }
}
