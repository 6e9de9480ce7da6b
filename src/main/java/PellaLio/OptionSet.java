package PellaLio;

import java.util.Vector;

/**
 * The options a command line may hold, in the order they were added.
 */
public class OptionSet {
    private final Vector<Option> options = new Vector<Option>();

    public void add(Option option) {
        options.add(option);
    }

    public void add(OptionBuilder builder) {
        add(builder.build());
    }

    public Vector<Option> getOptions() {
        return options;
    }

    /** The option whose short or long name is the given name, or null. */
    public Option find(String name) {
        for (Option o : options) {
            if (name.equals(o.shortName) || name.equals(o.longName)) {
                return o;
            }
        }
        return null;
    }
}
