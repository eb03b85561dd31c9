/* Stand-in for the host (a BlueJ build with the ralrorio hooks); not part of the extension. */
package bluej.extensions;

public class BDependency {
    public enum Type { USES }
}
