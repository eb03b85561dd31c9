/* Stand-in for the host (a BlueJ build with the ralrorio hooks); not part of the extension. */
package ralrorio.pkgmgr.target;

import bluej.pkgmgr.Package;
import bluej.pkgmgr.target.Target;

public interface TargetInstantiationEventListener {
    boolean instantiateTarget(Target defaultTarget, Package pkg, String identifierName, String type, int action, String template, TargetInstantiationEvent event);
}
