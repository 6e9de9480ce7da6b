package PellaLio;

/**
 * A cell holding a literal value.
 */
public interface LiteralCell extends CellNode {

    Object getLiteral();
}
