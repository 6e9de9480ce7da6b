package PellaLio;

/**
 * A cell holding a range from start to end.
 */
public interface RangeCell extends CellNode {

    Object getStart();

    Object getEnd();
}
