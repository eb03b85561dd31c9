/* Stand-in for the host (a BlueJ build with the ralrorio hooks); not part of the extension. */
package ralrorio.pkgmgr.target;

import bluej.pkgmgr.target.ClassTarget;

import java.awt.event.MouseEvent;

public interface ClassTargetDoubleClickEventListener {
    boolean onDoubleClick(ClassTarget classTarget, MouseEvent evt);
}
