/* Stand-in for the host (a BlueJ build with the ralrorio hooks); not part of the extension. */
package bluej.parser.entity;

/** Resolves names in a package first, then through the resolver it wraps. */
public class PackageResolver implements EntityResolver {
    private final EntityResolver parent;
    private final String pkg;

    public PackageResolver(EntityResolver parent, String pkg) {
        this.parent = parent;
        this.pkg = pkg;
    }

    public String resolveQualifiedName(String name) {
        String found = pkg.isEmpty() ? null : parent.resolveQualifiedName(pkg + "." + name);
        return found != null ? found : parent.resolveQualifiedName(name);
    }
}
