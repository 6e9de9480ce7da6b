package PellaLio;

import java.util.List;

/**
 * The parser's place in the tokens of one statement, and the dialect it parses for.
 */
public class ParserState {

    private final List<Token> tokens;
    private final SqlDialect dialect;
    private int index;

    public ParserState(List<Token> tokens, SqlDialect dialect) {
        this.tokens = tokens;
        this.dialect = dialect;
    }

    public SqlDialect getDialect() {
        return dialect;
    }

    public Token current() {
        return tokens.get(index);
    }

    public Token peek(int ahead) {
        return tokens.get(Math.min(index + ahead, tokens.size() - 1));
    }

    /** Moves past the current token and returns it. */
    public Token next() {
        Token t = current();
        if (index < tokens.size() - 1) {
            index++;
        }
        return t;
    }

    /** Moves past the keyword or symbol if it is the current token. */
    public boolean accept(String s) {
        if (current().is(s)) {
            next();
            return true;
        }
        return false;
    }

    public void expect(String s) throws OptionException {
        if (!accept(s)) {
            throw error();
        }
    }

    /** A syntax error at the current token. */
    public OptionException error() {
        Token t = current();
        return Messages.exception("SqlParser", "Syntax error at \"{0}\" (position {1}).",
                new Object[] { t, t.getPosition() + 1 });
    }
}
