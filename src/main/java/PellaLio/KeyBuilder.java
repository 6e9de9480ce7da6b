package PellaLio;

/** Builds a pool key from parts, each set off so "ab" + "c" and "a" + "bc" differ. */
public class KeyBuilder {
    private final StringBuilder key = new StringBuilder();

    public void append(String part) {
        key.append('|').append(part);
    }

    public String build() {
        return key.toString();
    }
}
