package PellaLio;

import com.google.spanner.admin.database.v1.UpdateDatabaseDdlRequest;

/** UpdateDatabaseDdl with one statement. */
public class UpdateDdlRequest {
    private String database;
    private String statement;

    public void setDatabase(String database) {
        this.database = database;
    }

    public void setStatement(String statement) {
        this.statement = statement;
    }

    public byte[] serialize() {
        return UpdateDatabaseDdlRequest.newBuilder().setDatabase(database).addStatements(statement).build()
                .toByteArray();
    }
}
