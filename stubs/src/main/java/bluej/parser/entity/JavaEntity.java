/* Stand-in for the host (a BlueJ build with the ralrorio hooks); not part of the extension. */
package bluej.parser.entity;

/** A type named in source: its name as written, without type arguments, and once resolved its qualified name. */
public class JavaEntity {
    private final String name;
    private String qualifiedName;

    public JavaEntity(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /** Null until a resolver found the type. */
    public String getQualifiedName() {
        return qualifiedName;
    }

    public void resolve(EntityResolver resolver) {
        String element = name.replace("[]", "");
        String found = resolver.resolveQualifiedName(element);
        if (found != null) qualifiedName = found + name.substring(element.length());
    }
}
