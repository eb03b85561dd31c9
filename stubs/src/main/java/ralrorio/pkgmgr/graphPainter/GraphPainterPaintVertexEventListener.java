/* Stand-in for the host (a BlueJ build with the ralrorio hooks); not part of the extension. */
package ralrorio.pkgmgr.graphPainter;

import bluej.graph.Vertex;

import java.awt.Graphics2D;

public interface GraphPainterPaintVertexEventListener {
    boolean paintVertex(Graphics2D g, Vertex vertex, boolean hasFocus);
}
