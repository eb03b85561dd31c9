/*
 * Opens a folder of sources in the host through Host and checks what the extension's start leaves
 * behind. It checks the order of the buttons, the editor and class target types, a drawn edge, and
 * a layout that survives closing and reopening. A second test toggles the Use Case check box and
 * checks which buttons stay visible.
 */
package tch;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import bluej.pkgmgr.PkgMgrFrame;
import bluej.pkgmgr.target.Target;

import java.io.File;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.AbstractButton;
import javax.swing.JCheckBoxMenuItem;

import org.junit.jupiter.api.Test;

import tch.cls.MemberClassTarget;
import tch.cls.MemberPackageEditor;

/** J1: the host loads the extension, whose start registers every manager. */
class UMLExtensionTest {
    /**
     * The Customer field is what gives the diagram an edge to check.
     */
    static final String ORDER = "public class Order {\n    private Customer customer;\n}\n";
    static final String CUSTOMER = "public class Customer {\n}\n";

    /**
     * Collects every button in the frame's button panel, in component order.
     */
    private static List<AbstractButton> buttons(PkgMgrFrame frame) {
        return Host.all(frame.getButtonPanel(), AbstractButton.class);
    }

    @Test
    void startRegistersTheManagersAndTheirButtons() throws Exception {
        File dir = Host.folder("Order", ORDER, "Customer", CUSTOMER);
        PkgMgrFrame frame = Host.open(dir);
        // Compile comes first, then the extension's buttons in the order its managers were
        // registered.
        assertEquals(List.of("Compile", "Association", "Actor", "Usecase", "UCAssoc"),
                buttons(frame).stream().map(AbstractButton::getText).collect(Collectors.toList()));
        assertTrue(frame.getPackage().getEditor() instanceof MemberPackageEditor);
        assertTrue(frame.getPackage().getTarget("Order") instanceof MemberClassTarget);
        assertTrue(frame.getPackage().getEditor().getGraph().getEdges().hasNext(), "the association is drawn");

        // closing writes package.bluej, and opening again restores the layout
        Target order = frame.getPackage().getTarget("Order");
        // The move runs on the event thread, as every change to the diagram here does.
        Host.run(() -> order.setPos(300, 260));
        Host.run(frame::close);
        PkgMgrFrame again = Host.open(dir);
        Target restored = again.getPackage().getTarget("Order");
        // The position is read from the target in the frame opened again, not from the old one.
        assertEquals(300, restored.getX());
        assertEquals(260, restored.getY());
        Host.run(again::close);
    }

    @Test
    void useCaseItemHidesAndShowsTheUseCaseButtons() throws Exception {
        PkgMgrFrame frame = Host.open(Host.folder("Order", ORDER));
        // The item is taken as the first check box in the menu bar's second menu.
        JCheckBoxMenuItem item = Host.edt(() -> Host.all(frame.getJMenuBar().getMenu(1), JCheckBoxMenuItem.class).get(0));
        assertEquals("Use Case", item.getText());
        // It starts checked because usecaseShown starts true.
        assertTrue(item.isSelected());
        // doClick toggles the box and fires its listener, which hides the use-case buttons.
        Host.run(item::doClick);
        for (AbstractButton b : buttons(frame))
            assertEquals(List.of("Compile", "Association").contains(b.getText()), b.isVisible(), b.getText());
        Host.run(item::doClick);
        // A second click makes every button visible again.
        assertFalse(buttons(frame).stream().anyMatch(b -> !b.isVisible()));
        Host.run(frame::close);
    }
}
