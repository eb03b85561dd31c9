/* Stand-in for the host (a BlueJ build with the ralrorio hooks); not part of the extension. */
package ralrorio.pkgmgr.graphPainter;

import bluej.pkgmgr.graphPainter.DependencyPainter;

/** Carries the painter a listener chose for an edge. */
public class GraphPainterGetDependencyPainterEvent {
    private DependencyPainter painter;

    public void setPainter(DependencyPainter painter) {
        this.painter = painter;
    }

    public DependencyPainter getPainter() {
        return painter;
    }
}
