/* Stand-in for the host (a BlueJ build with the ralrorio hooks); not part of the extension. */
package bluej.pkgmgr.target.role;

/** The kind of a class target: its stereotype ("abstract", "interface"), or null for a class. */
public class ClassRole {
    private final String stereotype;

    public ClassRole(String stereotype) {
        this.stereotype = stereotype;
    }

    public String getStereotypeLabel() {
        return stereotype;
    }
}
