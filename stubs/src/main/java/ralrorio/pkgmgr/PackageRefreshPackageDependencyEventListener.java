/* Stand-in for the host (a BlueJ build with the ralrorio hooks); not part of the extension. */
package ralrorio.pkgmgr;

import bluej.pkgmgr.Package;
import bluej.pkgmgr.dependency.Dependency;

public interface PackageRefreshPackageDependencyEventListener {
    boolean refreshDependency(String type, Package pkg, Dependency dependency, PackageRefreshPackageDependencyEvent event);
}
