package PellaLio;

/**
 * Platform-specific helper.
 */
public interface PlatformHelper {
}
