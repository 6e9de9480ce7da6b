package PellaLio;

/**
 * One command line option: its names, argument and description.
 */
public class Option {
    String longName;
    String shortName;
    String argName;
    String description;
    boolean hasArgument;
    boolean optional;

    /** The name as the help shows it: "-s, --long <arg>" or "    --long[=<arg>]". */
    String usage() {
        String s = StringUtils.isEmpty(shortName) ? "    " : "-" + shortName + ", ";
        s += "--" + longName;
        if (hasArgument) {
            s += optional ? "[=<" + argName + ">]" : " <" + argName + ">";
        }
        return s;
    }
}
