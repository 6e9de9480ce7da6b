package PellaLio;

/**
 * Describes a request.
 */
interface RequestDescriptor {
}
