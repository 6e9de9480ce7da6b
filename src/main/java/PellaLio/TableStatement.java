package PellaLio;

/** A statement on one table: INSERT, CREATE TABLE or ALTER TABLE. */
public abstract class TableStatement extends SqlStatement {

    private TableRef table;

    protected TableStatement(TableRef table) {
        this.table = table;
    }

    public TableRef getTable() {
        return table;
    }

    public void setTable(TableRef table) {
        this.table = table;
    }
}
