package PellaLio;

/**
 * A FROM item as the statement visitors see it: its table, the part that ends the statement and
 * the join to the next item.
 */
public class TableSet {

    private final TableRef source;
    private final TerminatorNode terminator;

    public TableSet(TableRef source, TerminatorNode terminator) {
        this.source = source;
        this.terminator = terminator;
    }

    public boolean hasSource() {
        return source != null;
    }

    public TableRef getSource() {
        return source;
    }

    public boolean hasTerminator() {
        return terminator != null;
    }

    public TerminatorNode getTerminator() {
        return terminator;
    }

    public boolean hasNext() {
        return source != null && source.getFirstJoin() != null;
    }

    public TableLink getNext() {
        return source.getFirstJoin();
    }
}
