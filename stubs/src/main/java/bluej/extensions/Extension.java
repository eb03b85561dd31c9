/* Stand-in for the host (a BlueJ build with the ralrorio hooks); not part of the extension. */
package bluej.extensions;

/**
 * An extension the host loads. The host finds each one through ServiceLoader (the extension lists
 * its class in META-INF/services/bluej.extensions.Extension) and calls startup before any package
 * opens.
 */
public abstract class Extension {
    public abstract void startup(BlueJ bluej);
}
