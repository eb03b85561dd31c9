/* Stand-in for the host (a BlueJ build with the ralrorio hooks); not part of the extension. */
package bluej.parser.lexer;

/** A token of a source text with its place: line counted from 1, column from 0. */
public class LocatableToken {
    private final String text;
    private final int position, line, column;

    public LocatableToken(String text, int position, int line, int column) {
        this.text = text;
        this.position = position;
        this.line = line;
        this.column = column;
    }

    public String getText() {
        return text;
    }

    public int getPosition() {
        return position;
    }

    public int getLine() {
        return line;
    }

    public int getColumn() {
        return column;
    }

    public int getLength() {
        return text.length();
    }

    @Override
    public String toString() {
        return text;
    }
}
