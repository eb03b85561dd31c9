/* Stand-in for the host (a BlueJ build with the ralrorio hooks); not part of the extension. */
package ralrorio.pkgmgr;

import ralrorio.extensions.event.CreateButton;

import javax.swing.JPanel;

public interface PkgMgrFrameCreatePanelButtonEventListener {
    void onCreatePanelButton(JPanel buttonPanel, CreateButton createButton);
}
