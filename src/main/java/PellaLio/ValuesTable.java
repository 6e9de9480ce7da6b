package PellaLio;

/**
 * A VALUES list used as a table, with the query its rows come from.
 */
public class ValuesTable extends SubqueryTable {

    public ValuesTable(TableRef from, Query query) {
        super(from, query);
    }
}
