package PellaLio;

/** A Spanner session: its name and its database's path. */
public class Session {
    private final String name;
    private final String databaseName;

    public Session(String name, String databaseName) {
        this.name = name;
        this.databaseName = databaseName;
    }

    public String getName() {
        return name;
    }

    public String getDatabaseName() {
        return databaseName;
    }
}
