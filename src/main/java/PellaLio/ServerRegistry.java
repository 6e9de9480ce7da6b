package PellaLio;

/**
 * Prints the daemon's usage and options.
 */
public class ServerRegistry {
    public void show(String serviceName, OptionSet options) {
        StringBuilder sb = new StringBuilder();
        sb.append(Messages.format("Usage: {0} [options]", new Object[]{serviceName})).append('\n');
        for (Option o : options.getOptions()) {
            sb.append(String.format("  %-34s %s%n", o.usage(), o.description));
        }
        System.out.print(sb);
    }
}
