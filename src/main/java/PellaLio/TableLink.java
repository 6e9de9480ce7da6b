package PellaLio;

/**
 * The link from a table set to the next one: a join.
 */
public interface TableLink {

    TableSet getTableSet();
}
