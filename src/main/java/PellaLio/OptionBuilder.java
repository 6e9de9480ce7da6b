package PellaLio;

/**
 * Builds an Option step by step.
 */
public class OptionBuilder {
    private final Option option = new Option();

    public OptionBuilder longName(String name) {
        option.longName = name;
        return this;
    }

    public OptionBuilder shortName(String name) {
        option.shortName = name;
        return this;
    }

    public OptionBuilder hasArgument() {
        option.hasArgument = true;
        return this;
    }

    public OptionBuilder argName(String name) {
        option.argName = name;
        return this;
    }

    public OptionBuilder optional() {
        option.optional = true;
        return this;
    }

    public OptionBuilder description(String text) {
        option.description = text;
        return this;
    }

    public Option build() {
        return option;
    }
}
