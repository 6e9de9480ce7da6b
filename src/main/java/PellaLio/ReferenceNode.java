package PellaLio;

/**
 * A node that stands for a reference.
 */
public interface ReferenceNode {

    Object getReference();
}
