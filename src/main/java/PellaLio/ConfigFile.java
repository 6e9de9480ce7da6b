package PellaLio;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.Vector;

/**
 * An INI file: [sections] of key = value lines, keys in file order; names without case,
 * lines starting with '#' or ';' are comments.
 */
public class ConfigFile {
    private final LinkedHashMap<String, LinkedHashMap<String, String>> sections = new LinkedHashMap<>();
    private final LinkedHashMap<String, Vector<String>> keys = new LinkedHashMap<>();

    public static ConfigFile load(String fileName) throws IOException {
        ConfigFile cf = new ConfigFile();
        String section = "";
        for (String line : Files.readAllLines(Paths.get(fileName), StandardCharsets.UTF_8)) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#") || line.startsWith(";")) {
                continue;
            }
            if (line.startsWith("[") && line.endsWith("]")) {
                section = line.substring(1, line.length() - 1).trim().toLowerCase();
                cf.sections.putIfAbsent(section, new LinkedHashMap<>());
                cf.keys.putIfAbsent(section, new Vector<>());
                continue;
            }
            int eq = line.indexOf('=');
            String key = (eq < 0 ? line : line.substring(0, eq)).trim();
            cf.sections.computeIfAbsent(section, s -> new LinkedHashMap<>())
                    .put(key.toLowerCase(), eq < 0 ? "" : line.substring(eq + 1).trim());
            cf.keys.computeIfAbsent(section, s -> new Vector<>()).add(key);
        }
        return cf;
    }

    public boolean hasSection(String name) {
        return sections.containsKey(name.toLowerCase());
    }

    public Vector<String> getKeys(String section) {
        return keys.get(section.toLowerCase());
    }

    /** The value of the key in the section, or null. */
    public String getValue(String section, String key) {
        LinkedHashMap<String, String> s = sections.get(section.toLowerCase());
        return s == null ? null : s.get(key.trim().toLowerCase());
    }
}
