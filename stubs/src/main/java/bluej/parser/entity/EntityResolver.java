/* Stand-in for the host (a BlueJ build with the ralrorio hooks); not part of the extension. */
package bluej.parser.entity;

/** Finds the class a simple or qualified type name stands for. */
public interface EntityResolver {
    /** The qualified name of the class, or null when there is none. */
    String resolveQualifiedName(String name);
}
