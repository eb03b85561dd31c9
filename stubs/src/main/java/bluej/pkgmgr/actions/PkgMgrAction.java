/* Stand-in for the host (a BlueJ build with the ralrorio hooks); not part of the extension. */
package bluej.pkgmgr.actions;

import bluej.pkgmgr.PkgMgrFrame;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.SwingUtilities;

/** An action of a package window; it runs for the window that holds the component it came from. */
public abstract class PkgMgrAction extends AbstractAction {
    public PkgMgrAction(String name) {
        super(name);
    }

    public void actionPerformed(ActionEvent e) {
        actionPerformed((PkgMgrFrame) SwingUtilities.getWindowAncestor((Component) e.getSource()));
    }

    public abstract void actionPerformed(PkgMgrFrame pmf);
}
