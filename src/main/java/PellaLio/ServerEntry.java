/*
 * Plain holder of a named value with byte offset, length, type and path.
 */
package PellaLio;

public class ServerEntry {
    public String name;

    public String value;

    public long offsetBytes;

    public long lengthBytes;

    public String typeName;

    public String pathText;
}
