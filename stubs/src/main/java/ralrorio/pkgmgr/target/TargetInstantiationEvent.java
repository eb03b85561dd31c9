/* Stand-in for the host (a BlueJ build with the ralrorio hooks); not part of the extension. */
package ralrorio.pkgmgr.target;

import bluej.pkgmgr.target.Target;

/** Carries the target a listener made for a saved or new target entry. */
public class TargetInstantiationEvent {
    private Target instantiation;

    public void setInstantiation(Target instantiation) {
        this.instantiation = instantiation;
    }

    public Target getInstantiation() {
        return instantiation;
    }
}
