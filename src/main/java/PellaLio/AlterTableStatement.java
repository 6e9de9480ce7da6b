package PellaLio;

/**
 * ALTER TABLE table action.
 */
public class AlterTableStatement extends SqlStatement {

    private TableRef table;
    private AlterTableAction action;

    public AlterTableStatement(TableRef table, AlterTableAction action) {
        this.table = table;
        this.action = action;
    }

    public TableRef getTable() {
        return table;
    }

    public void setTable(TableRef table) {
        this.table = table;
    }

    public AlterTableAction getAction() {
        return action;
    }

    public void setAction(AlterTableAction action) {
        this.action = action;
    }
}
