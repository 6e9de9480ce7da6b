package PellaLio;

/**
 * A token of SQL text with its position.
 */
public final class Token {

    /** Kinds of token: a word, a quoted name, a string, a number, a parameter, a symbol, the end. */
    public enum Kind { WORD, QUOTED, STRING, NUMBER, PARAMETER, SYMBOL, END }

    private final Kind kind;
    private final String text;
    private final int position;

    public Token(Kind kind, String text, int position) {
        this.kind = kind;
        this.text = text;
        this.position = position;
    }

    public Kind getKind() {
        return kind;
    }

    /** The text; for a quoted name or a string, without quotes. */
    public String getText() {
        return text;
    }

    public int getPosition() {
        return position;
    }

    /** True for the keyword (any case) or the symbol; a quoted name is never a keyword. */
    public boolean is(String s) {
        return (kind == Kind.WORD || kind == Kind.SYMBOL) && text.equalsIgnoreCase(s);
    }

    @Override
    public String toString() {
        return kind == Kind.END ? "end of statement" : text;
    }
}
