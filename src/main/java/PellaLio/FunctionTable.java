package PellaLio;

/**
 * A table-valued function over a table, with the query of its argument.
 */
public class FunctionTable extends SubqueryTable {

    public FunctionTable(TableRef from, Query query) {
        super(from, query);
    }
}
