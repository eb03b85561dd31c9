/* Stand-in for the host (a BlueJ build with the ralrorio hooks); not part of the extension. */
package bluej.pkgmgr;

import bluej.graph.GraphEditor;

/** The diagram of a package. */
public class PackageEditor extends GraphEditor {
    public PackageEditor(Package pkg, PackageEditorListener listener) {
        super(pkg);
    }
}
