/* Stand-in for the host (a BlueJ build with the ralrorio hooks); not part of the extension. */
package bluej.pkgmgr.target;

import bluej.graph.Vertex;
import bluej.pkgmgr.Package;

import java.awt.Point;
import java.util.Properties;

/** A named vertex of a package, kept in package.bluej. */
public abstract class Target extends Vertex {
    /** Spacing of arrow ends; extensions may change it. */
    public static int ARR_HORIZ_DIST = 5;
    public static int ARR_VERT_DIST = 10;

    private final Package pkg;
    private final String identifierName;
    /** 0 normal, 1 invalid, 2 compiling. */
    private int state;

    public Target(Package pkg, String identifierName) {
        super(0, 0, 120, 70);
        this.pkg = pkg;
        this.identifierName = identifierName;
    }

    public Package getPackage() {
        return pkg;
    }

    public String getIdentifierName() {
        return identifierName;
    }

    public String getDisplayName() {
        return identifierName;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
        repaint();
    }

    public void load(Properties props, String prefix) {
        setPos(Integer.parseInt(props.getProperty(prefix + ".x", "0")), Integer.parseInt(props.getProperty(prefix + ".y", "0")));
        setSize(Integer.parseInt(props.getProperty(prefix + ".width", String.valueOf(getWidth()))),
                Integer.parseInt(props.getProperty(prefix + ".height", String.valueOf(getHeight()))));
    }

    public void save(Properties props, String prefix) {
        props.put(prefix + ".x", String.valueOf(getX()));
        props.put(prefix + ".y", String.valueOf(getY()));
        props.put(prefix + ".width", String.valueOf(getWidth()));
        props.put(prefix + ".height", String.valueOf(getHeight()));
    }

    public void repaint() {
        if (pkg.getEditor() != null) pkg.getEditor().repaint();
    }

    public void remove() {
        pkg.removeTarget(this);
    }

    /**
     * The point where a ray from the centre at this bearing (counted up from the x axis) leaves the
     * box.
     */
    public Point getAttachment(double angle) {
        double s = Math.sin(angle), c = Math.cos(angle);
        double h = Math.abs(s * getWidth()) < Math.abs(c * getHeight())
                ? 0.5 * getWidth() / Math.abs(c) : 0.5 * getHeight() / Math.abs(s);
        return new Point(getX() + getWidth() / 2 + (int) (h * c), getY() + getHeight() / 2 - (int) (h * s));
    }

    @Override
    public String toString() {
        return identifierName;
    }
}
