package PellaLio;

import java.util.Hashtable;

/**
 * Reads key=value lists.
 */
public class StringCodec {
    /** Reads "k=v;k2=\"v;2\"" pairs; a quoted value keeps ';' and doubles its quotes. */
    public static Hashtable<String, String> parseHashtable(String text) {
        Hashtable<String, String> table = new Hashtable<String, String>();
        int i = 0;
        int n = text == null ? 0 : text.length();
        while (i < n) {
            int eq = text.indexOf('=', i);
            if (eq < 0) {
                break;
            }
            String key = text.substring(i, eq).trim();
            StringBuilder value = new StringBuilder();
            i = eq + 1;
            while (i < n && text.charAt(i) == ' ') {
                i++;
            }
            if (i < n && text.charAt(i) == '"') {
                for (i++; i < n; i++) {
                    char c = text.charAt(i);
                    if (c == '"' && (i + 1 >= n || text.charAt(i + 1) != '"')) {
                        break;
                    }
                    value.append(c);
                    if (c == '"') {
                        i++;
                    }
                }
                i = text.indexOf(';', i);
                i = i < 0 ? n : i + 1;
            } else {
                int semi = text.indexOf(';', i);
                semi = semi < 0 ? n : semi;
                value.append(text, i, semi);
                i = semi + 1;
            }
            table.put(key, value.toString().trim());
        }
        return table;
    }
}
