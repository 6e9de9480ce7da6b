package PellaLio;

/**
 * A cell of a row as the statement visitors see it.
 */
public interface CellNode {
}
