package PellaLio;

/** One column of a table's primary key; keySeq from 1. */
public class PrimaryKeyInfo {
    public final short keySeq;
    public final String keyName;
    public final String column;

    public PrimaryKeyInfo(short keySeq, String keyName, String catalog, String schema, String table, String column,
            Object extra) {
        this.keySeq = keySeq;
        this.keyName = keyName;
        this.column = column;
    }
}
