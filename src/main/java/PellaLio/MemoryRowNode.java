package PellaLio;

/**
 * A row held in memory; its content is a reference.
 */
public interface MemoryRowNode extends RowNode {
}
