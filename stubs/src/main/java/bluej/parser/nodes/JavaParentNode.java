/* Stand-in for the host (a BlueJ build with the ralrorio hooks); not part of the extension. */
package bluej.parser.nodes;

/** A node of the parse: something that holds a scope. */
public abstract class JavaParentNode {
}
