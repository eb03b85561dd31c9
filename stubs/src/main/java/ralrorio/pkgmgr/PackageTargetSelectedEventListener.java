/* Stand-in for the host (a BlueJ build with the ralrorio hooks); not part of the extension. */
package ralrorio.pkgmgr;

import bluej.pkgmgr.Package;
import bluej.pkgmgr.target.Target;

public interface PackageTargetSelectedEventListener {
    void onTargetSelectedAndIgnored(Target target, Package pkg);
}
