/* Stand-in for the host (a BlueJ build with the ralrorio hooks); not part of the extension. */
package bluej.parser.entity;

import java.util.List;

/** Resolves names to the classes a class loader has, java.lang included, primitives as themselves. */
public class ClassLoaderResolver implements EntityResolver {
    private static final List<String> PRIMITIVES = List.of("boolean", "byte", "char", "short", "int", "long", "float", "double", "void");
    private final ClassLoader loader;

    public ClassLoaderResolver(ClassLoader loader) {
        this.loader = loader;
    }

    public String resolveQualifiedName(String name) {
        if (PRIMITIVES.contains(name)) return name;
        for (String candidate : new String[] { name, "java.lang." + name })
            try {
                return Class.forName(candidate, false, loader).getName();
            } catch (ClassNotFoundException | LinkageError e) {
                // try the next candidate
            }
        return null;
    }
}
