package PellaLio;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;

/**
 * Abstract base class for holding public/private key pairs.
 */
abstract class KeyPairHolder {
    
    protected PrivateKey privateKey = null;
    protected PublicKey publicKey = null;
    protected int keyLength = 0;

    public PrivateKey getPrivateKey() {
        return privateKey;
    }

    public PublicKey getPublicKey() {
        return publicKey;
    }

    public int getKeyLength() {
        return keyLength;
    }

    public abstract int getKeyType();
    
    /**
     * Returns a KeyFactory instance for the specified algorithm and provider.
     * When FIPS mode is enabled (Engine.fipsEnabled is true), uses the BCFIPS provider.
     * 
     * @param algorithm the key algorithm
     * @param provider the JCE provider name
     * @return KeyFactory instance
     * @throws Exception if key factory creation fails
     */
    protected static KeyFactory getKeyFactory(String algorithm, String provider) throws Exception {
        // FIPS mode always overrides the provider the caller passed.
        if (Engine.fipsEnabled)
            provider = "BCFIPS";
        // A null or empty provider falls back to the default provider lookup.
        return provider == null || provider.length() <= 0
                ? KeyFactory.getInstance(algorithm)
                : KeyFactory.getInstance(algorithm, provider);
    }
}
