/* Stand-in for the host (a BlueJ build with the ralrorio hooks); not part of the extension. */
package bluej.editor;

import bluej.parser.SourceLocation;

import java.io.IOException;

/** The source editor of a class. */
public interface Editor {
    void save() throws IOException;

    void setReadOnly(boolean readOnly);

    void setSelection(SourceLocation begin, SourceLocation end);

    String getText(SourceLocation begin, SourceLocation end);

    void setVisible(boolean visible);
}
