package PellaLio;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.Vector;

/** An INI file: [sections] of key = value lines, keys in file order, names without case. */
public class ConfigFile {
    private final LinkedHashMap<String, LinkedHashMap<String, String>> sections = new LinkedHashMap<>();

    public static ConfigFile load(String fileName) throws IOException {
        ConfigFile cf = new ConfigFile();
        LinkedHashMap<String, String> section = null;
        for (String line : Files.readAllLines(Paths.get(fileName))) {
            line = line.trim();
            if (line.startsWith("[") && line.endsWith("]")) {
                section = cf.sections.computeIfAbsent(line.substring(1, line.length() - 1).trim().toLowerCase(),
                        s -> new LinkedHashMap<>());
            } else if (section != null && !line.isEmpty() && !line.startsWith("#") && !line.startsWith(";")) {
                int eq = line.indexOf('=');
                section.put((eq < 0 ? line : line.substring(0, eq)).trim(), eq < 0 ? "" : line.substring(eq + 1).trim());
            }
        }
        return cf;
    }

    public boolean hasSection(String name) {
        return sections.containsKey(name.toLowerCase());
    }

    public Vector<String> getKeys(String section) {
        return hasSection(section) ? new Vector<String>(sections.get(section.toLowerCase()).keySet()) : null;
    }

    /** The value of the key in the section, or null. */
    public String getValue(String section, String key) {
        if (hasSection(section)) {
            for (java.util.Map.Entry<String, String> e : sections.get(section.toLowerCase()).entrySet()) {
                if (e.getKey().equalsIgnoreCase(key)) {
                    return e.getValue();
                }
            }
        }
        return null;
    }
}
