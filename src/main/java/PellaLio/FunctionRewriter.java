package PellaLio;

/**
 * Replaces a function call that it matches by another expression when a statement is printed.
 */
public interface FunctionRewriter {

    boolean matches(NamedExpression e);

    SqlExpression rewrite(NamedExpression e) throws Exception;
}
