package PellaLio;

/**
 * A function call NAME([DISTINCT] args); NEGATE(x) is the unary minus.
 */
public class FunctionCall extends NamedExpression {

    private final NodeList<SqlExpression> arguments;
    private final boolean distinct;

    public FunctionCall(String name, NodeList<SqlExpression> arguments) {
        this(name, null, arguments);
    }

    public FunctionCall(String name, String alias, NodeList<SqlExpression> arguments) {
        this(name, alias, arguments, false);
    }

    public FunctionCall(String name, String alias, NodeList<SqlExpression> arguments, boolean distinct) {
        super(null, name, alias);
        this.arguments = arguments == null ? new NodeList<SqlExpression>() : arguments;
        this.distinct = distinct;
    }

    public NodeList<SqlExpression> getArguments() {
        return arguments;
    }

    public boolean isDistinct() {
        return distinct;
    }
}
