/* Stand-in for the host (a BlueJ build with the ralrorio hooks); not part of the extension. */
package bluej.pkgmgr;

/** The window that holds a package editor; the editor calls nothing on it in this host. */
public interface PackageEditorListener {
}
