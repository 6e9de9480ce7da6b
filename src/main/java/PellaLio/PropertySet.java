package PellaLio;

import java.util.Map;
import java.util.TreeMap;

/** Connection properties by name, matched without case. */
public class PropertySet {
    private final Map<String, String> values = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

    public String get(String name) {
        return values.get(name);
    }

    public void set(String name, String value) {
        values.put(name, value);
    }
}
