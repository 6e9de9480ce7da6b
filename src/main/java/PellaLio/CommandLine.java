package PellaLio;

import java.util.Hashtable;

/**
 * The options found on a command line with their values, by short or long name.
 */
public class CommandLine {
    private final Hashtable<Option, String> values = new Hashtable<Option, String>();
    private final OptionSet options;

    public CommandLine(OptionSet options) {
        this.options = options;
    }

    void put(Option option, String value) {
        values.put(option, value == null ? "" : value);
    }

    public boolean hasOption(String name) {
        Option o = options.find(name);
        return o != null && values.containsKey(o);
    }

    /** The option's value; "" for a flag or an optional argument not given, null when absent. */
    public String getOption(String name) {
        Option o = options.find(name);
        return o == null ? null : values.get(o);
    }
}
