package PellaLio;

/**
 * How printed SQL quotes names and writes parameters: the parameter format is "?" or a
 * template whose {0} takes the parameter's name or number ("@p{0}", "${0}").
 */
public final class SqlSyntax {

    public static final SqlSyntax STANDARD = new SqlSyntax("\"", "\"", "?");

    private final String quotePrefix;
    private final String quoteSuffix;
    private final String parameterFormat;

    public SqlSyntax(String quotePrefix, String quoteSuffix, String parameterFormat) {
        this.quotePrefix = quotePrefix;
        this.quoteSuffix = quoteSuffix;
        this.parameterFormat = parameterFormat;
    }

    public String getQuotePrefix() {
        return quotePrefix;
    }

    public String getQuoteSuffix() {
        return quoteSuffix;
    }

    public String getParameterFormat() {
        return parameterFormat;
    }
}
