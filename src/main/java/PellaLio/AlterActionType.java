package PellaLio;

/**
 * The kind of an ALTER TABLE action.
 */
public enum AlterActionType {
    ADD_COLUMN, ALTER_COLUMN, DROP_COLUMN, RENAME_COLUMN, ADD_CONSTRAINT, ADD_FOREIGN_KEY
}
