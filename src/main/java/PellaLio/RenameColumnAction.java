package PellaLio;

import java.util.List;

/** RENAME COLUMN old TO new. */
public class RenameColumnAction extends AlterTableAction {

    private final String newName;

    public RenameColumnAction(ColumnReference column, String newName) {
        super(AlterActionType.RENAME_COLUMN, new NodeList<>(List.of(column)));
        this.newName = newName;
    }

    public String getNewName() {
        return newName;
    }
}
