package PellaLio;

/**
 * RENAME COLUMN old TO new.
 */
public class RenameColumnAction extends AlterTableAction {

    private final String newName;

    public RenameColumnAction(ColumnReference column, String newName) {
        super(AlterActionType.RENAME_COLUMN, single(column));
        this.newName = newName;
    }

    private static NodeList<ColumnReference> single(ColumnReference column) {
        NodeList<ColumnReference> l = new NodeList<ColumnReference>();
        l.add(column);
        return l;
    }

    public String getNewName() {
        return newName;
    }
}
