package PellaLio;

/**
 * An object that a wrapper can stand in front of.
 */
interface WrappedObject {
}
