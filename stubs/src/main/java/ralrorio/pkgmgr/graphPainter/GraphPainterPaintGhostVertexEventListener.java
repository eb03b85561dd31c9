/* Stand-in for the host (a BlueJ build with the ralrorio hooks); not part of the extension. */
package ralrorio.pkgmgr.graphPainter;

import bluej.graph.Moveable;

import java.awt.Graphics2D;

public interface GraphPainterPaintGhostVertexEventListener {
    boolean paintGhostVertex(Graphics2D g, Moveable vertex, boolean hasFocus);
}
