package PellaLio;

/** The root type of every statement of the SQL tree; SqlStatement is its node class. */
public abstract class StatementNode {

    public TableRef getSource() {
        return null;
    }

    public TerminatorNode getTerminator() {
        return null;
    }
}
