package PellaLio;

import java.util.Hashtable;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads key=value lists and turns connection settings into the objects the driver works with.
 */
public class StringCodec {
    private static final Pattern PAIR = Pattern.compile("\\s*([^=;]+?)\\s*=\\s*(\"((?:[^\"]|\"\")*)\"|[^;]*)\\s*;?");

    /** Reads "k=v;k2=\"v;2\"" pairs; a quoted value keeps ';' and doubles its quotes. */
    public static Hashtable<String, String> parseHashtable(String text) {
        Hashtable<String, String> table = new Hashtable<String, String>();
        Matcher m = PAIR.matcher(text == null ? "" : text);
        while (m.find()) {
            table.put(m.group(1), m.group(3) != null ? m.group(3).replace("\"\"", "\"") : m.group(2).trim());
        }
        return table;
    }

    /** Reads the pairs as parseHashtable does; with lowerCaseKeys the keys are lower-cased. */
    public static Hashtable<String, String> parseProperties(String text, boolean lowerCaseKeys) {
        Hashtable<String, String> table = new Hashtable<String, String>();
        for (Map.Entry<String, String> e : parseHashtable(text).entrySet()) {
            table.put(lowerCaseKeys ? e.getKey().toLowerCase() : e.getKey(), e.getValue());
        }
        return table;
    }

    /** A new HTTP request for the connection's server; the URL and headers are set by the caller. */
    public static RequestSettings createRequest(SpannerConnection properties) {
        return new RequestSettings();
    }

    public static String decode(ProcedureInfo routine) {
        return routine.name;
    }
}
