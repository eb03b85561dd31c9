/* Stand-in for the host (a BlueJ build with the ralrorio hooks); not part of the extension. */
package bluej.graph;

import java.awt.event.MouseEvent;

/** Something drawn in a graph editor: it can be hit, and has a popup menu and a double-click. */
public abstract class GraphElement {
    public abstract boolean contains(int x, int y);

    /** Shows this element's menu; an element with no menu shows nothing. */
    public void popupMenu(int x, int y, GraphEditor graphEditor) {
    }

    /** Acts on a double click; an element with no such action ignores it. */
    public void doubleClick(MouseEvent evt) {
    }
}
