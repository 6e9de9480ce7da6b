package PellaLio;

/** One column pair of a foreign key. */
public class ForeignKeyInfo {
    public final short keySeq;
    public final String pkTable;
    public final String pkColumn;
    public final String fkTable;
    public final String fkColumn;

    public ForeignKeyInfo(short keySeq, String pkCatalog, String pkSchema, String pkTable, String pkColumn,
            String fkCatalog, String fkSchema, String fkTable, String fkColumn, String pkName, String fkName,
            int deferrability, Object extra) {
        this.keySeq = keySeq;
        this.pkTable = pkTable;
        this.pkColumn = pkColumn;
        this.fkTable = fkTable;
        this.fkColumn = fkColumn;
    }
}
