/* Stand-in for the host (a BlueJ build with the ralrorio hooks); not part of the extension. */
package bluej.extensions.event;

import bluej.pkgmgr.Package;

public class PackageEvent {
    private final Package pkg;

    public PackageEvent(Package pkg) {
        this.pkg = pkg;
    }

    public Package getPackage() {
        return pkg;
    }
}
