package PellaLio;

/**
 * The root type of every statement of the SQL tree; SqlStatement is its node class.
 */
public abstract class StatementNode {

    /** The first table the statement reads, as the statement visitors see it; none by default. */
    public TableRef getFirstPart() {
        return null;
    }

    /** The part that ends the statement for the visitors; none in this tree. */
    public TerminatorNode getSecondPart() {
        return null;
    }
}
