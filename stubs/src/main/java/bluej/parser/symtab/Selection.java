/* Stand-in for the host (a BlueJ build with the ralrorio hooks); not part of the extension. */
package bluej.parser.symtab;

import bluej.parser.lexer.LocatableToken;

/** The place of a token in the source: line counted from 1, column from 0, and its length. */
public class Selection {
    private final int line, column, length;

    public Selection(LocatableToken token) {
        line = token.getLine();
        column = token.getColumn();
        length = token.getLength();
    }

    public int getLine() {
        return line;
    }

    public int getColumn() {
        return column;
    }

    public int getLength() {
        return length;
    }

    @Override
    public String toString() {
        return line + ":" + column + "+" + length;
    }
}
