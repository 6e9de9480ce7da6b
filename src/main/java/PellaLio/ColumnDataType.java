package PellaLio;

/**
 * A column definition: name, type name with precision, scale or another type parameter, and
 * NOT NULL and PRIMARY KEY.
 */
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
