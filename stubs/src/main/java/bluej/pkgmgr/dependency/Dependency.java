/* Stand-in for the host (a BlueJ build with the ralrorio hooks); not part of the extension. */
package bluej.pkgmgr.dependency;

import bluej.graph.Edge;
import bluej.pkgmgr.Package;
import bluej.pkgmgr.target.DependentTarget;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.Line2D;
import java.util.Objects;
import java.util.Properties;

/** An arrow between two targets of a package, kept in package.bluej. */
public abstract class Dependency extends Edge {
    /** How near a point must be to the line to hit it. */
    protected static final int SELECT_DIST = 4;
    protected final Package pkg;

    public static class Line {
        public Point from;
        public Point to;

        public Line(Point from, Point to) {
            this.from = from;
            this.to = to;
        }
    }

    public Dependency(Package pkg, DependentTarget from, DependentTarget to) {
        super(from, to);
        this.pkg = pkg;
    }

    public Dependency(Package pkg) {
        this(pkg, null, null);
    }

    public DependentTarget getFrom() {
        return (DependentTarget) from;
    }

    public DependentTarget getTo() {
        return (DependentTarget) to;
    }

    /** Reads the two ends by their names; the targets must be loaded first. */
    public void load(Properties props, String prefix) {
        from = pkg.getDependentTarget(props.getProperty(prefix + ".from"));
        to = pkg.getDependentTarget(props.getProperty(prefix + ".to"));
    }

    public void save(Properties props, String prefix) {
        props.put(prefix + ".type", getClass().getSimpleName());
        props.put(prefix + ".from", getFrom().getIdentifierName());
        props.put(prefix + ".to", getTo().getIdentifierName());
    }

    public void remove() {
        pkg.removeArrow(this);
    }

    public void repaint() {
        if (pkg.getEditor() != null) pkg.getEditor().repaint();
    }

    /** The line from centre to centre. */
    public Line computeLine() {
        return new Line(new Point(from.getX() + from.getWidth() / 2, from.getY() + from.getHeight() / 2),
                new Point(to.getX() + to.getWidth() / 2, to.getY() + to.getHeight() / 2));
    }

    /** The line's bounding box, widened by the selection distance. */
    public Rectangle getBoxFromLine(Line line) {
        Rectangle box = new Rectangle(line.from);
        box.add(line.to);
        box.grow(SELECT_DIST, SELECT_DIST);
        return box;
    }

    @Override
    public boolean contains(int x, int y) {
        Line line = computeLine();
        return Line2D.ptSegDist(line.from.x, line.from.y, line.to.x, line.to.y, x, y) <= SELECT_DIST;
    }

    /** Two dependencies are equal when they are of one class and join the same ends. */
    @Override
    public boolean equals(Object other) {
        return other != null && other.getClass() == getClass()
                && ((Dependency) other).from == from && ((Dependency) other).to == to;
    }

    @Override
    public int hashCode() {
        return Objects.hash(from, to);
    }

    @Override
    public String toString() {
        return getFrom().getIdentifierName() + " --> " + getTo().getIdentifierName();
    }
}
