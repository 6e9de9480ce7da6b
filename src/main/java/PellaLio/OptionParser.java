package PellaLio;

/**
 * Parses GNU-style options: -x value, -xvalue, --name value, --name=value, flags, and an
 * optional argument given as --name=value or as the next word that is not an option.
 */
public class OptionParser {
    public CommandLine parse(OptionSet options, String[] args) throws OptionException {
        CommandLine cl = new CommandLine(options);
        for (int i = 0; i < args.length; i++) {
            String arg = args[i];
            String name;
            String value = null;
            if (arg.startsWith("--") && arg.length() > 2) {
                name = arg.substring(2);
                int eq = name.indexOf('=');
                if (eq >= 0) {
                    value = name.substring(eq + 1);
                    name = name.substring(0, eq);
                }
            } else if (arg.startsWith("-") && arg.length() > 1) {
                name = arg.substring(1, 2);
                if (arg.length() > 2) {
                    value = arg.substring(2);
                }
            } else {
                throw Messages.exception("OptionException", "Unexpected argument: {0}.", new Object[]{arg});
            }
            Option o = options.find(name);
            boolean isLong = arg.startsWith("--");
            if (o == null || (isLong ? !name.equals(o.longName) : !name.equals(o.shortName))) {
                throw Messages.exception("OptionException", "Unknown option: {0}.", new Object[]{arg});
            }
            if (!o.hasArgument) {
                if (value != null) {
                    throw Messages.exception("OptionException", "The option {0} takes no value.", new Object[]{arg});
                }
            } else if (value == null) {
                boolean next = i + 1 < args.length && !(o.optional && args[i + 1].startsWith("-"));
                if (next) {
                    value = args[++i];
                } else if (!o.optional) {
                    throw Messages.exception("OptionException", "The option {0} needs a value.", new Object[]{arg});
                }
            }
            cl.put(o, value);
        }
        return cl;
    }
}
