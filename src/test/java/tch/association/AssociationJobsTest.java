/*
 * Drives the association features through the host on four classes. Order has a Customer field, an
 * array of three Items and a method taking a Payment, and Customer has an Order field. Before each
 * test the folder is written afresh, opened, and the boxes are put at fixed points. Each test then
 * works through the tool buttons and arrow menus. It checks the package's edges as compact
 * strings, probes pixels of the painted diagram and reads the rewritten sources back. Every step
 * that touches the UI goes through Host, so it runs on the event thread.
 */
package tch.association;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import bluej.pkgmgr.PkgMgrFrame;
import bluej.pkgmgr.target.ClassTarget;

import java.awt.Container;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.text.Highlighter;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import tch.Host;
import tch.comment.CommentTarget;
import tch.editor.ASTEditor;

/** J5 to J8: associations read from the source, drawn, added, changed and highlighted. */
class AssociationJobsTest {
    static final String ORDER = "public class Order {\n    private Customer customer;\n"
            + "    private final Item items[] = new Item[3];\n\n    public void pay(Payment payment) {}\n}\n";
    static final String PAYMENT = "public class Payment {\n}\n";

    File dir;
    PkgMgrFrame frame;

    /** Order top left, Item top right, Customer below Item, Payment below Order: no arrow crosses a box. */
    @BeforeEach
    void open() throws Exception {
        dir = Host.folder("Order", ORDER, "Customer", "public class Customer {\n    private Order order;\n}\n",
                "Item", "public class Item {\n}\n", "Payment", PAYMENT);
        frame = Host.open(dir);
        Host.run(() -> {
            frame.getPackage().getTarget("Order").setPos(60, 60);
            frame.getPackage().getTarget("Item").setPos(400, 20);
            frame.getPackage().getTarget("Customer").setPos(400, 300);
            frame.getPackage().getTarget("Payment").setPos(60, 400);
        });
    }

    @AfterEach
    void close() throws Exception {
        Host.run(frame::close);
    }

    /**
     * Every edge of the package is cast to AssociatesDependency, so an edge of any other kind
     * makes the cast throw.
     */
    static List<String> arrows(PkgMgrFrame frame) throws Exception {
        return Host.edt(() -> {
            List<String> found = new ArrayList<>();
            frame.getPackage().getEdges().forEachRemaining(e -> found.add(describe((AssociatesDependency) e)));
            return found;
        });
    }

    /** from>to, direction, strongness from/to, roles from/to, multiplicities from/to, combined. */
    static String describe(AssociatesDependency a) {
        // For example "Order>Item 1 2/0 /items /3" has direction 1 and strongness 2 and 0. The
        // from role is empty and the to role is items. The from multiplicity is empty and the to
        // multiplicity is 3.
        return a.getFrom() + ">" + a.getTo() + " " + a.direction() + " " + a.strongnessFrom() + "/" + a.strongnessTo() + " "
                + a.roleFrom() + "/" + a.roleTo() + " " + a.multiFrom() + "/" + a.multiTo() + (a.isCombined() ? " combined" : "");
    }

    static void button(PkgMgrFrame frame, String text) throws Exception {
        // Clicks the first button with that text; get throws if no button has it.
        Host.run(() -> Host.all(frame.getButtonPanel(), AbstractButton.class).stream()
                .filter(b -> text.equals(b.getText())).findFirst().get().doClick());
    }

    /** Right-click at a point of an arrow, pick the item, and fill and accept its dialog. */
    static void menu(PkgMgrFrame frame, int x, int y, String item, Consumer<Container> fill) throws Exception {
        Host.popup(frame, x, y);
        AbstractButton b = Host.menuItem(item);
        // Without a fill the item is clicked directly. Otherwise answer clicks it, fills the
        // dialog that opens and presses OK.
        if (fill == null) Host.run(b::doClick);
        else Host.answer(b::doClick, fill, "OK");
    }

    static Consumer<Container> type(int index) {
        // The index selects the entry in the dialog's first combo box, so a strongness constant
        // such as STRONGNESS_AGGREGATION doubles as that index.
        return c -> Host.all(c, JComboBox.class).get(0).setSelectedIndex(index);
    }

    /** Whether a dialog showed; each one is closed, and the next waited for a moment. */
    static boolean dialogShowing() throws Exception {
        boolean shown = false;
        for (boolean again = true; again; Thread.sleep(200))
            shown |= again = Host.edt(() -> {
                for (Window w : Window.getWindows())
                    if (w instanceof JDialog && w.isShowing()) {
                        w.dispose();
                        return true;
                    }
                return false;
            });
        return shown;
    }

    static String highlights(PkgMgrFrame frame, String cls) throws Exception {
        return Host.edt(() -> {
            ASTEditor ed = (ASTEditor) ((ClassTarget) frame.getPackage().getTarget(cls)).getEditor();
            // Joins the text under each highlight, each in brackets, or gives "" when there is
            // none.
            String found = "";
            for (Highlighter.Highlight h : ed.getSourcePane().getHighlighter().getHighlights())
                found += "[" + ed.getSourcePane().getText(h.getStartOffset(), h.getEndOffset() - h.getStartOffset()) + "]";
            return found;
        });
    }

    static BufferedImage paint(PkgMgrFrame frame) throws Exception {
        return Host.edt(() -> {
            // Only the 700 by 600 area from the diagram's origin is painted, which covers every
            // box placed in open.
            BufferedImage image = new BufferedImage(700, 600, BufferedImage.TYPE_INT_RGB);
            frame.getPackage().getEditor().paint(image.getGraphics());
            return image;
        });
    }

    /**
     * The expected arrows in edge order. The Customer-Order pair carries roles and multiplicities
     * at both ends, while Order>Payment comes from pay's parameter and has no multiplicity.
     */
    static final List<String> SHOP = List.of("Customer>Order 0 1/1 customer/order 1/1", "Order>Item 1 2/0 /items /3",
            "Order>Payment 1 0/0 /payment /");

    @Test
    void j5AssociationsFromSource() throws Exception {
        assertEquals(SHOP, arrows(frame));
        // Item lies above Order, so the filled diamond leaves Order's top; Order lies above Customer,
        // so a hollow one leaves Customer's top, with the role "customer" left of the line
        BufferedImage image = paint(frame);
        // Masking with 0xffffff drops the alpha, so 0 means pure black.
        assertEquals(0, image.getRGB(150, 50) & 0xffffff, "filled diamond");
        assertEquals(0xffffff, image.getRGB(490, 290) & 0xffffff, "hollow diamond");
        // Only the blue channel is tested, so any dark outline colour passes.
        assertTrue((image.getRGB(484, 290) & 0xff) < 0x80, "its outline");
        boolean role = false;
        // Scans a 58 by 10 strip left of the line for any dark pixel as a sign of the label.
        for (int x = 430; x < 488; x++)
            for (int y = 270; y < 280; y++)
                role |= (image.getRGB(x, y) & 0xff) < 0x80;
        assertTrue(role, "role label");

        // opened again with its package.bluej: the same arrows, read again from the source
        Host.run(frame::close);
        frame = Host.open(dir);
        assertEquals(SHOP, arrows(frame));
    }

    @Test
    void j6NewAssociation() throws Exception {
        button(frame, "Association");
        Host.click(frame, frame.getPackage().getTarget("Item"));
        // After the first click the mode waits for a second class and says so in the status bar.
        assertEquals("Select a target being associate to", frame.getStatus());
        Host.move(frame, 300, 300, false);
        Host.click(frame, frame.getPackage().getTarget("Payment"));
        // Any dialog is closed, so a failing run does not block the next step.
        assertFalse(dialogShowing(), "Item -> Payment closes no cycle");
        // The association is written as a new method taking the target, indented with tabs.
        String item = "public class Item {\n\n\tpublic void invokePayment(Payment payment) {\n\t}\n}\n";
        assertEquals(item, Host.read(dir, "Item"));
        List<String> all = new ArrayList<>(SHOP);
        all.add("Item>Payment 1 0/0 /payment /");
        assertEquals(all, arrows(frame));

        // again: nothing is added or compiled
        button(frame, "Association");
        // Second pass over the same pair: the arrow list and Item's source must not change.
        Host.click(frame, frame.getPackage().getTarget("Item"));
        Host.click(frame, frame.getPackage().getTarget("Payment"));
        assertFalse(dialogShowing());
        assertEquals(all, arrows(frame));
        assertEquals(item, Host.read(dir, "Item"));

        // a second click on a comment ends the mode and adds nothing
        Host.popup(frame, 150, 100);
        // The popup lands inside Order's box, and the comment added there is named OrderComment.
        Host.run(Host.menuItem("Add Comment")::doClick);
        CommentTarget comment = (CommentTarget) frame.getPackage().getTarget("OrderComment");
        button(frame, "Association");
        Host.click(frame, frame.getPackage().getTarget("Order"));
        Host.click(frame, comment);
        // Package state 0 means the association mode has ended.
        assertEquals(0, frame.getPackage().getState());
        assertEquals(all, arrows(frame));
        assertEquals(ORDER, Host.read(dir, "Order"));

        // Order already takes a Payment in pay: a repeat through another method writes nothing
        button(frame, "Association");
        Host.click(frame, frame.getPackage().getTarget("Order"));
        Host.click(frame, frame.getPackage().getTarget("Payment"));
        assertEquals(ORDER, Host.read(dir, "Order"));
    }

    @Test
    void j7AssociationMenu() throws Exception {
        // The point (300, 95) lies on the Order-to-Item arrow. Aggregation takes final off the
        // field, and after Compile the from strongness reads 1 instead of 2.
        menu(frame, 300, 95, "Change Type", type(AssociatesDependency.STRONGNESS_AGGREGATION));
        assertTrue(Host.read(dir, "Order").contains("    private Item items[] = new Item[3];\n"));
        button(frame, "Compile");
        assertEquals("Order>Item 1 1/0 /items /3", arrows(frame).get(1));

        // The first field is cleared and the second gets parts, the role at Item's end, which
        // renames the array.
        menu(frame, 300, 95, "Change Role", Host.type("", "parts"));
        assertTrue(Host.read(dir, "Order").contains("    private Item parts[] = new Item[3];\n"));
        button(frame, "Compile");
        assertEquals("Order>Item 1 1/0 /parts /3", arrows(frame).get(1));

        // The multiplicity is the array length in the initializer, so 5 replaces 3 there.
        menu(frame, 300, 95, "Change Multipicity", Host.type("", "5"));
        assertTrue(Host.read(dir, "Order").contains("    private Item parts[] = new Item[5];\n"));
        button(frame, "Compile");
        assertEquals("Order>Item 1 1/0 /parts /5", arrows(frame).get(1));

        // The point (150, 300) is on the Order-to-Payment arrow. Removing it deletes pay from the
        // source, and the arrow is gone even before compiling.
        menu(frame, 150, 300, "Remove", null);
        assertEquals("public class Order {\n    private Customer customer;\n    private Item parts[] = new Item[5];\n}\n",
                Host.read(dir, "Order"));
        assertEquals(2, arrows(frame).size());
        button(frame, "Compile");
        assertEquals(List.of(SHOP.get(0), "Order>Item 1 1/0 /parts /5"), arrows(frame));
    }

    @Test
    void j8SelectedArrowHighlightsBothDeclarations() throws Exception {
        // The point (490, 220) is on the Customer-Order line, and selecting it highlights the
        // field at each end.
        Host.click(frame, 490, 220, 1);
        assertEquals("[private Customer customer;]", highlights(frame, "Order"));
        assertEquals("[private Order order;]", highlights(frame, "Customer"));
        // A click on empty space deselects the arrow and clears both highlights.
        Host.click(frame, 650, 550, 1);
        assertEquals("", highlights(frame, "Order"));
        assertEquals("", highlights(frame, "Customer"));
    }
}
