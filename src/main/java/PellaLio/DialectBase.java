package PellaLio;

/**
 * A dialect that prints in a given syntax; DEFAULT is the syntax of the default dialect.
 */
public abstract class DialectBase extends SqlDialect {

    public static final SqlSyntax DEFAULT = SqlSyntax.STANDARD;

    protected DialectBase(SqlSyntax syntax) {
        super(syntax);
    }
}
