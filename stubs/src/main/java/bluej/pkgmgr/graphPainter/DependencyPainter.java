/* Stand-in for the host (a BlueJ build with the ralrorio hooks); not part of the extension. */
package bluej.pkgmgr.graphPainter;

import bluej.pkgmgr.dependency.Dependency;

import java.awt.Graphics2D;
import java.awt.Point;

public interface DependencyPainter {
    void paint(Graphics2D g, Dependency dependency, boolean hasFocus);

    Point getPopupMenuPosition(Dependency dependency);
}
