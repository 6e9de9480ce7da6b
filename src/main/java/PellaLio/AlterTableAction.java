package PellaLio;

/**
 * An action of ALTER TABLE with its columns: column definitions (ADD, ALTER) or references
 * (DROP, a constraint's or foreign key's columns).
 */
public class AlterTableAction extends AlterClause {

    private final AlterActionType actionType;
    private final NodeList columns;

    public AlterTableAction(AlterActionType actionType, NodeList columns) {
        this.actionType = actionType;
        this.columns = columns;
    }

    public AlterActionType getActionType() {
        return actionType;
    }

    public NodeList getColumns() {
        return columns;
    }
}
