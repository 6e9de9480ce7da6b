package PellaLio;

/**
 * A table-valued node: rows that its query makes over the table it reads (its FROM).
 */
public class SubqueryTable extends QueryNode {

    private TableRef from;
    private final Query query;

    public SubqueryTable(TableRef from, Query query) {
        this.from = from;
        this.query = query;
    }

    @Override
    public TableRef getFrom() {
        return from;
    }

    @Override
    public void setFrom(TableRef from) {
        this.from = from;
    }

    public Query getQuery() {
        return query;
    }
}
