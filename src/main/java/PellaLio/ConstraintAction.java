package PellaLio;

/**
 * ADD [CONSTRAINT name] PRIMARY KEY (columns) | UNIQUE (columns).
 */
public class ConstraintAction extends AlterTableAction {

    private final TableConstraint constraint;

    public ConstraintAction(TableConstraint constraint) {
        super(AlterActionType.ADD_CONSTRAINT, constraint.getColumns());
        this.constraint = constraint;
    }

    public TableConstraint getConstraint() {
        return constraint;
    }
}
