package PellaLio;

/**
 * A cell holding text.
 */
public interface StringCell extends CellNode {

    String getText();
}
