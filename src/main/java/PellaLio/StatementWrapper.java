package PellaLio;

/**
 * A statement that holds another statement, which the rewriters rewrite in its place.
 */
public class StatementWrapper extends SqlStatement {

    private final SqlStatement statement;

    public StatementWrapper(SqlStatement statement) {
        this.statement = statement;
    }

    public SqlStatement getStatement() {
        return statement;
    }

    @Override
    public SqlStatement getNested() {
        return statement;
    }
}
