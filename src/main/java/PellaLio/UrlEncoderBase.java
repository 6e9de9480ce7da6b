package PellaLio;

/**
 * Base of the URL encoders.
 */
abstract class UrlEncoderBase {
}
