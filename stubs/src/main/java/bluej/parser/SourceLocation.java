/* Stand-in for the host (a BlueJ build with the ralrorio hooks); not part of the extension. */
package bluej.parser;

/** A place in a source text: line counted from 1, column from 0. */
public class SourceLocation {
    private final int line;
    private final int column;

    public SourceLocation(int line, int column) {
        this.line = line;
        this.column = column;
    }

    public int getLine() {
        return line;
    }

    public int getColumn() {
        return column;
    }
}
