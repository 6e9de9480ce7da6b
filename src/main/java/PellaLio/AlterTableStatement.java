package PellaLio;

/** ALTER TABLE table action. */
public class AlterTableStatement extends TableStatement {

    private AlterTableAction action;

    public AlterTableStatement(TableRef table, AlterTableAction action) {
        super(table);
        this.action = action;
    }

    public AlterTableAction getAction() {
        return action;
    }

    public void setAction(AlterTableAction action) {
        this.action = action;
    }
}
