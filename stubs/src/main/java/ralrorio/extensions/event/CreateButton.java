/* Stand-in for the host (a BlueJ build with the ralrorio hooks); not part of the extension. */
package ralrorio.extensions.event;

import java.awt.Insets;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JToggleButton;

/** Makes the buttons of the frame's tool panel, showing the action's name and icon. */
public class CreateButton {
    public AbstractButton involve(Action action, boolean focusable, boolean toggle, int hSpacing, int vSpacing) {
        AbstractButton button = toggle ? new JToggleButton(action) : new JButton(action);
        button.setFocusable(focusable);
        button.setMargin(new Insets(vSpacing, hSpacing, vSpacing, hSpacing));
        return button;
    }
}
