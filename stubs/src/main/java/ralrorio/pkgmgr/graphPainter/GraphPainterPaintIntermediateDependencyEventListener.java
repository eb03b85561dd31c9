/* Stand-in for the host (a BlueJ build with the ralrorio hooks); not part of the extension. */
package ralrorio.pkgmgr.graphPainter;

import bluej.graph.RubberBand;

import java.awt.Graphics2D;

public interface GraphPainterPaintIntermediateDependencyEventListener {
    boolean paintIntermediateDependency(Graphics2D g, RubberBand rb, int packageState);
}
