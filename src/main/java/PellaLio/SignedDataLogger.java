package PellaLio;

/**
 * Logs what a SignedData being built holds.
 */
final class SignedDataLogger {
    private static final int LEVEL = 2;

    private SignedDataLogger() {
    }

    static void logContent(SigningLogger logger, String category, SignedDataContent signedData) {
        log(logger, category, "Content type " + signedData.contentInfo.contentType.value + ", "
                + (signedData.certificates.isPresent() ? signedData.certificates.certificates.size() : 0) + " certificate(s)");
    }

    static void logSigners(SigningLogger logger, String category, SignedDataContent signedData) {
        for (SignerInfo si : signedData.signerInfos.items)
            log(logger, category, "Signer serial " + si.serial.toString(16) + ", "
                    + (si.signedAttributes != null ? "with" : "without") + " signed attributes");
    }

    private static void log(SigningLogger logger, String category, String message) {
        if (logger != null && logger.isEnabled() && logger.getLogLevel() >= LEVEL)
            logger.log(LEVEL, message, category);
    }
}
