/* Stand-in for the host (a BlueJ build with the ralrorio hooks); not part of the extension. */
package ralrorio.graph;

import bluej.pkgmgr.Package;
import bluej.pkgmgr.PackageEditor;
import bluej.pkgmgr.PackageEditorListener;

public interface PkgMgrFrameIntantiatePackageEditorEventListener {
    boolean intantiatePackageEditor(Package pkg, PackageEditorListener listener, PackageEditor defaultEditor, PkgMgrFrameIntantiatePackageEditorEvent event);
}
