package PellaLio;

/** An ALTER TABLE to run: table and action. */
public class AlterTableRequest {
    private final AlterTableStatement statement;

    public AlterTableRequest(String tableName, AlterTableAction action, String schema, String catalog) {
        statement = new AlterTableStatement(new TableRef(catalog, schema, tableName, null, (JoinClause) null),
                action);
    }

    public AlterTableStatement getStatement() {
        return statement;
    }
}
