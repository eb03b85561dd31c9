/* Stand-in for the host (a BlueJ build with the ralrorio hooks); not part of the extension. */
package ralrorio.graph;

import bluej.pkgmgr.PackageEditor;

/** Carries the package editor a listener made in place of the host's own. */
public class PkgMgrFrameIntantiatePackageEditorEvent {
    public PackageEditor editor;
}
