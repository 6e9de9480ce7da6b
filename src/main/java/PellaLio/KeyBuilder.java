package PellaLio;

/**
 * Builds a pool key from its parts, each set off so that "ab" + "c" and "a" + "bc" differ.
 */
public class KeyBuilder {
    private final StringBuilder key = new StringBuilder();

    public void append(String part) {
        key.append('|').append(part);
    }

    public String build() {
        return key.toString();
    }
}
