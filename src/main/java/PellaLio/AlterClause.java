package PellaLio;

/**
 * What a dialect's parseAlterAction returns and its alterTableSql prints: an AlterTableAction.
 */
public abstract class AlterClause {
}
