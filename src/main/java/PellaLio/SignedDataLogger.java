package PellaLio;

/**
 * Logs what a SignedData being built holds, at level 2.
 */
final class SignedDataLogger {
    static void logContent(SigningLogger logger, String category, SignedDataContent signedData) {
        log(logger, category, "Content type " + signedData.contentInfo.contentType.value);
    }

    static void logSigners(SigningLogger logger, String category, SignedDataContent signedData) {
        for (SignerInfo si : signedData.signerInfos.items)
            log(logger, category, "Signer serial " + si.serial.toString(16));
    }

    private static void log(SigningLogger logger, String category, String message) {
        if (logger != null && logger.isEnabled() && logger.getLogLevel() >= 2)
            logger.log(2, message, category);
    }
}
