/* Stand-in for the host (a BlueJ build with the ralrorio hooks); not part of the extension. */
package ralrorio.pkgmgr.graphPainter;

import bluej.graph.Edge;
import bluej.pkgmgr.graphPainter.DependencyPainter;

public interface GraphPainterGetDependencyPainterEventListener {
    boolean getDependencyPainter(Edge edge, DependencyPainter painter, GraphPainterGetDependencyPainterEvent event);
}
