package PellaLio;

/**
 * One column pair of a foreign key (never deferrable in Spanner).
 */
public class ForeignKeyInfo {
    public final short keySeq;
    public final String pkCatalog;
    public final String pkSchema;
    public final String pkTable;
    public final String pkColumn;
    public final String fkCatalog;
    public final String fkSchema;
    public final String fkTable;
    public final String fkColumn;
    public final String pkName;
    public final String fkName;

    public ForeignKeyInfo(short keySeq, String pkCatalog, String pkSchema, String pkTable, String pkColumn,
            String fkCatalog, String fkSchema, String fkTable, String fkColumn, String pkName, String fkName,
            int deferrability, Object extra) {
        this.keySeq = keySeq;
        this.pkCatalog = pkCatalog;
        this.pkSchema = pkSchema;
        this.pkTable = pkTable;
        this.pkColumn = pkColumn;
        this.fkCatalog = fkCatalog;
        this.fkSchema = fkSchema;
        this.fkTable = fkTable;
        this.fkColumn = fkColumn;
        this.pkName = pkName;
        this.fkName = fkName;
    }
}
