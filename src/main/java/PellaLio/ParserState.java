package PellaLio;

import java.util.List;

/** The parser's place in the tokens of one statement. */
public class ParserState {

    private final List<Token> tokens;
    private int index;

    public ParserState(List<Token> tokens) {
        this.tokens = tokens;
    }

    public Token current() {
        return tokens.get(index);
    }

    public Token peek(int ahead) {
        return tokens.get(Math.min(index + ahead, tokens.size() - 1));
    }

    public Token next() {
        Token t = current();
        if (index < tokens.size() - 1) {
            index++;
        }
        return t;
    }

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

    public OptionException error() {
        return error(current(), current().getPosition());
    }

    /** A syntax error at the text that starts at the 0-based position. */
    static OptionException error(Object at, int position) {
        return Messages.exception("SqlParser", "Syntax error at \"{0}\" (position {1}).", new Object[] { at, position + 1 });
    }
}
