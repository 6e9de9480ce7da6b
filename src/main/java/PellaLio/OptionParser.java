package PellaLio;

/** Parses GNU-style options: -x value, -xvalue, --name value, --name=value and flags. */
public class OptionParser {
    public CommandLine parse(OptionSet options, String[] args) throws OptionException {
        CommandLine cl = new CommandLine(options);
        for (int i = 0; i < args.length; i++) {
            String arg = args[i];
            boolean isLong = arg.startsWith("--");
            int eq = isLong ? arg.indexOf('=') : -1;
            String name = isLong ? arg.substring(2, eq < 0 ? arg.length() : eq) : arg.substring(Math.min(1, arg.length()),
                    Math.min(2, arg.length()));
            String value = eq >= 0 ? arg.substring(eq + 1) : !isLong && arg.length() > 2 ? arg.substring(2) : null;
            Option o = arg.startsWith("-") ? options.find(name) : null;
            if (o == null || !name.equals(isLong ? o.longName : o.shortName) || (!o.hasArgument && value != null)) {
                throw Messages.exception("OptionException", "Unknown option: {0}.", new Object[]{arg});
            }
            if (o.hasArgument && value == null && i + 1 < args.length && !(o.optional && args[i + 1].startsWith("-"))) {
                value = args[++i];
            } else if (o.hasArgument && value == null && !o.optional) {
                throw Messages.exception("OptionException", "The option {0} needs a value.", new Object[]{arg});
            }
            cl.put(o, value);
        }
        return cl;
    }
}
