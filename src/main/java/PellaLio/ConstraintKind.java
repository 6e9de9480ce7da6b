package PellaLio;

/**
 * The kind of a table constraint.
 */
public enum ConstraintKind {
    PRIMARY_KEY, UNIQUE, FOREIGN_KEY
}
