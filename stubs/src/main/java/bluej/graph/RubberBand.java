/* Stand-in for the host (a BlueJ build with the ralrorio hooks); not part of the extension. */
package bluej.graph;

import java.awt.Point;

/** The line drawn while a dependency is being drawn, from its start to the mouse. */
public class RubberBand {
    public Point startPt;
    public Point endPt;

    public RubberBand(int x1, int y1, int x2, int y2) {
        startPt = new Point(x1, y1);
        endPt = new Point(x2, y2);
    }
}
