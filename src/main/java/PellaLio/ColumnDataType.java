package PellaLio;

/** A column definition of CREATE TABLE or ALTER TABLE. */
public class ColumnDataType {

    public String name;
    public String typeName;
    public String precision = "";
    public String scale = "";
    /** A type parameter that is not a number, such as MAX. */
    public String params = "";
    public boolean notNull;
    public boolean primaryKey;

    public ColumnDataType(String name, String typeName) {
        this.name = name;
        this.typeName = typeName;
    }
}
