/*
 * Rewrites a CURTIME or CURRENT_TIME call that has no arguments, matched in any letter case, into
 * DATE_FORMAT over CURRENT_TIMESTAMP with an hour:minute:second pattern, keeping any alias.
 * matches decides whether rewrite applies; rewrite casts to FunctionCall and so relies on matches
 * having passed first.
 */
package PellaLio;

final class CurrentTimeRewriter implements FunctionRewriter {

    /**
     * Built once in the static block and passed to every DATE_FORMAT call this class creates.
     */
    private static final NodeList<SqlExpression> rewriteArgs = new NodeList<SqlExpression>();
    static {
        rewriteArgs.add(new FunctionCall("CURRENT_TIMESTAMP",
                new NodeList<SqlExpression>()));
        rewriteArgs.add(new SqlValue(new DataValue(ValueType.STRING,
                "%H:%i:%s")));
    }

    public CurrentTimeRewriter() {
    }

    @Override
    public SqlExpression rewrite(NamedExpression e) throws Exception {
        FunctionCall f = (FunctionCall) e;

        if (f.hasAlias()) {
            return new FunctionCall("DATE_FORMAT", f.getAlias(),
                    rewriteArgs);
        } else {
            return new FunctionCall("DATE_FORMAT",
                    rewriteArgs);
        }
    }

    @Override
    public boolean matches(NamedExpression e) {

        if (!(e instanceof FunctionCall))
            return false;
        FunctionCall f = (FunctionCall) e;

        // A call with any argument, such as CURTIME(3), does not match and is left alone.
        if ((StringUtils.equalsIgnoreCase("CURTIME", (f.getName())) || StringUtils.equalsIgnoreCase("CURRENT_TIME",
                (f.getName()))) && (0 == f.getArguments().size())) {

            return true;
        }
        return false;
    }

}
