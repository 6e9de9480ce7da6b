package PellaLio;

/**
 * Settings of an SPD connection.
 */
class SpdConfig {
}
