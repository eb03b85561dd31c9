/* Stand-in for the host (a BlueJ build with the ralrorio hooks); not part of the extension. */
package ralrorio.graph;

import bluej.graph.GraphElement;
import bluej.pkgmgr.Package;

public interface SelectionControllerNotifyPackageEventListener {
    boolean notifyPackage(Package pkg, GraphElement element);
}
