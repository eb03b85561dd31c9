/* Stand-in for the host (a BlueJ build with the ralrorio hooks); not part of the extension. */
package bluej.pkgmgr.dependency;

import bluej.graph.GraphEditor;
import bluej.pkgmgr.Package;
import bluej.pkgmgr.target.DependentTarget;

import java.awt.Graphics2D;
import java.awt.geom.Line2D;
import java.awt.image.BufferedImage;

/**
 * A uses arrow: it leaves the source from the middle of its top or bottom and enters the
 * destination at the middle of its left or right side, an L between them.
 */
public class UsesDependency extends Dependency {
    public UsesDependency(Package pkg, DependentTarget from, DependentTarget to) {
        super(pkg, from, to);
    }

    public UsesDependency(Package pkg) {
        super(pkg);
    }

    /** True when the source lies below the destination, so the line leaves from its top. */
    public boolean isStartTop() {
        return from.getY() + from.getHeight() / 2 > to.getY() + to.getHeight() / 2;
    }

    /** True when the destination lies to the right, so the line enters its left side. */
    public boolean isEndLeft() {
        return to.getX() + to.getWidth() / 2 > from.getX() + from.getWidth() / 2;
    }

    public int getSourceX() {
        return from.getX() + from.getWidth() / 2;
    }

    public int getSourceY() {
        return isStartTop() ? from.getY() : from.getY() + from.getHeight();
    }

    public int getDestX() {
        return isEndLeft() ? to.getX() : to.getX() + to.getWidth();
    }

    public int getDestY() {
        return to.getY() + to.getHeight() / 2;
    }

    /**
     * Hit where the diagram draws the arrow: it is painted as the diagram paints it into a small
     * image round the point, and any painted pixel there is a hit. A package that no diagram shows
     * tests the L.
     */
    @Override
    public boolean contains(int x, int y) {
        if (pkg.getEditor() != null) {
            BufferedImage image = new BufferedImage(2 * SELECT_DIST + 1, 2 * SELECT_DIST + 1, BufferedImage.TYPE_INT_ARGB);
            Graphics2D g = image.createGraphics();
            g.translate(SELECT_DIST - x, SELECT_DIST - y);
            GraphEditor.paintEdge(g, this, pkg.getEditor().hasFocus());
            g.dispose();
            for (int px = 0; px < image.getWidth(); px++)
                for (int py = 0; py < image.getHeight(); py++)
                    if (image.getRGB(px, py) >>> 24 != 0) return true;
            return false;
        }
        int sx = getSourceX(), sy = getSourceY(), dx = getDestX(), dy = getDestY();
        return Line2D.ptSegDist(sx, sy, sx, dy, x, y) <= SELECT_DIST || Line2D.ptSegDist(sx, dy, dx, dy, x, y) <= SELECT_DIST;
    }
}
