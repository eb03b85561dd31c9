/*
 * A package editor that also holds the MemberSelection attached to it when its graph editor is
 * constructed, and drops that reference when the graph closes.
 */
package tch.cls;

import bluej.pkgmgr.PackageEditor;
import bluej.pkgmgr.PackageEditorListener;

public class MemberPackageEditor extends PackageEditor {
    private MemberSelection ms;

    public MemberPackageEditor(bluej.pkgmgr.Package pkg, PackageEditorListener listener) {
        super(pkg, listener);
    }
    public void setMemberSelection(MemberSelection ms) {
        this.ms = ms;
    }
    public MemberSelection getMemberSelection() {
        return ms;
    }
    @Override
    public void graphClosed() {
        super.graphClosed();
        this.ms = null;
    }
}
