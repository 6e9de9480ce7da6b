package PellaLio;

/**
 * A row of data as the statement visitors see it.
 */
public interface RowNode {

    Object getContent();
}
