/* Stand-in for the host (a BlueJ build with the ralrorio hooks); not part of the extension. */
package ralrorio.pkgmgr;

import bluej.pkgmgr.dependency.Dependency;

/** Carries the dependency a listener made for a saved dependency entry. */
public class PackageRefreshPackageDependencyEvent {
    private Dependency dependency;

    public void setDependency(Dependency dependency) {
        this.dependency = dependency;
    }

    public Dependency getDependency() {
        return dependency;
    }
}
