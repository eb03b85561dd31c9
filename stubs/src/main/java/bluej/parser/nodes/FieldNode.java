/* Stand-in for the host (a BlueJ build with the ralrorio hooks); not part of the extension. */
package bluej.parser.nodes;

import bluej.parser.entity.JavaEntity;

/** A field found while parsing: its name and type. */
public class FieldNode extends JavaParentNode {
    private final String name;
    private final JavaEntity fieldType;

    public FieldNode(String name, JavaEntity fieldType) {
        this.name = name;
        this.fieldType = fieldType;
    }

    public String getName() {
        return name;
    }

    public JavaEntity getFieldType() {
        return fieldType;
    }
}
