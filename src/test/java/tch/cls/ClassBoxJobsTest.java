/*
 * Opens a package holding only Order and checks its class box: the member rows it paints, the
 * member picked by a click on a row and the signature edit started by a double click. Each test
 * starts from a fresh window with the box at 40,40 and the top of its member rows stored in
 * membersY. row turns a row index into a y, and both the pixel checks and the clicks depend on
 * that layout. Results are read from painted pixels, the selected member id, the file on disk and
 * the UML text from MemberClassTargetExtPainter.
 */
package tch.cls;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import bluej.pkgmgr.PkgMgrFrame;
import bluej.pkgmgr.target.role.ClassRole;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;

import org.eclipse.jdt.core.dom.ASTNode;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import tch.Host;
import tch.editor.ASTEditor;

/** J2 class boxes, J3 member selection and J4 signature edit, through the host window. */
class ClassBoxJobsTest {
    /**
     * Two fields, the second static, then a constructor and two methods, giving five member rows
     * with the static field in row 1.
     */
    static final String ORDER = "public class Order {\n"
            + "    private int count = 0;\n"
            + "    public static int created;\n"
            + "    public Order(int id) {\n    }\n"
            + "    public int add(int x, int y) {\n        return x + y;\n    }\n"
            + "    protected void reset() {\n    }\n"
            + "}\n";
    static final int ROW = MemberClassTargetExtPainter.TEXT_HEIGHT;

    File dir;
    PkgMgrFrame frame;
    MemberClassTarget order;
    /**
     * The y where member rows start, below the class header of the box.
     */
    int membersY;

    @BeforeEach
    void open() throws Exception {
        dir = Host.folder("Order", ORDER);
        frame = Host.open(dir);
        order = (MemberClassTarget) frame.getPackage().getTarget("Order");
        // Placed before membersY is computed, since membersY is derived from the box's y.
        Host.run(() -> order.setPos(40, 40));
        membersY = order.getY() + MemberClassTargetExtPainter.calculateClassTargetExtensionY(order.getRole());
    }

    @AfterEach
    void close() throws Exception {
        Host.run(frame::close);
    }

    /** The y of the middle of member row i; the fields come first, then a gap, then the rest. */
    int row(int i) {
        // Rows from index 2 on are pushed down by half a row for the gap: row(0) is membersY +
        // ROW/2, while row(2) is membersY + 3 * ROW rather than 2.5 rows down.
        return membersY + i * ROW + ROW / 2 + (i >= 2 ? ROW / 2 : 0);
    }

    BufferedImage paint() throws Exception {
        return Host.edt(() -> {
            // Paints the package editor into a fresh 400 by 300 image on the event thread.
            BufferedImage image = new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB);
            frame.getPackage().getEditor().paint(image.createGraphics());
            return image;
        });
    }

    /** The longest run of dark pixels on one line of a row band. */
    static int longestDarkRun(BufferedImage image, int x0, int x1, int y0, int y1) {
        // Only the blue byte is tested, and a pixel counts as dark below 100; the run restarts on
        // each line and after each light pixel.
        int longest = 0;
        for (int y = y0; y < y1; y++)
            for (int x = x0, run = 0; x < x1; x++) {
                run = (image.getRGB(x, y) & 0xff) < 100 ? run + 1 : 0;
                longest = Math.max(longest, run);
            }
        return longest;
    }

    @Test
    void classBoxShowsItsMembersAndAGhostWhileDragged() throws Exception {
        BufferedImage image = paint();
        int x0 = order.getX() + 3, x1 = order.getX() + order.getWidth() - 3;
        // five member rows with text, the static one underlined, nothing below them
        for (int i = 0; i < 5; i++) {
            // The band reaches 5 pixels above and 11 below the middle of the row.
            int run = longestDarkRun(image, x0, x1, row(i) - 5, row(i) + 11);
            assertTrue(run > 0, "row " + i);
            // Only the static field's row, row 1, holds a run longer than 40 pixels, which is
            // taken as its underline.
            assertEquals(i == 1, run > 40, "underline of row " + i);
        }
        // The band of a sixth row is empty, so nothing is painted below the five members.
        assertEquals(0, longestDarkRun(image, x0, x1, row(5) - 5, row(5) + 11));

        // A press inside the box followed by a move with the button held starts a drag without
        // dropping the box.
        Host.press(frame, 60, 60);
        Host.move(frame, 160, 60, true);
        assertTrue(order.isDragging());
        // A pixel 50 pixels to the right of the box must be neither white nor the colour of the
        // box itself at the same height.
        int ghost = paint().getRGB(order.getX() + order.getWidth() + 50, order.getY() + 5) & 0xffffff;
        assertNotEquals(0xffffff, ghost, "the ghost is drawn beside the box");
        assertNotEquals(image.getRGB(order.getX() + 50, order.getY() + 5) & 0xffffff, ghost, "at half alpha");
    }

    @Test
    void clickOnARowSelectsThatMember() throws Exception {
        ASTEditor editor = (ASTEditor) order.getEditor();
        // Row 3 is add: methods index 0 is the constructor, so add is index 1.
        Host.click(frame, order.getX() + 20, row(3), 1);
        assertEquals(MemberSelection.genMethodId(editor.collector().methods().get(1)), order.getSelectedMember());
        Host.click(frame, order.getX() + 20, row(0), 1);
        assertEquals(MemberSelection.genFieldId(editor.collector().fields().get(0).node), order.getSelectedMember());
        // A click on empty space far from the box clears the selection.
        Host.click(frame, 390, 290, 1);
        assertNull(order.getSelectedMember());
    }

    @Test
    void doubleClickEditsTheSignatureInTheSource() throws Exception {
        Host.click(frame, order.getX() + 20, row(0), 1);
        // The single click above selects the field; the double click then opens the dialog that
        // gets the new signature.
        Host.Answered answered = Host.answer(Host.clicking(frame, order.getX() + 20, row(0), 2), Host.type("+total : long"), "OK");
        assertEquals(List.of("Edit uml signature:"), answered.messages);
        // The type and name change while the initialiser stays, and the + makes the field public.
        assertTrue(Host.read(dir, "Order").contains("public long total = 0;"));
        // A class file shows that the edit was compiled.
        assertTrue(new File(dir, "Order.class").exists());
        assertEquals(0, order.getState());
        ASTNode first = ((ASTEditor) order.getEditor()).collector().fields().get(0).node;
        assertEquals("+total : long", new MemberClassTargetExtPainter().autoToUmlString(first));
    }

    @Test
    void badSignatureAsksAgainAndCancelKeepsTheSource() throws Exception {
        Host.click(frame, order.getX() + 20, row(3), 1);
        // The first answer is rejected as bad syntax, so a second prompt appears and is cancelled.
        Host.Answered answered = Host.answer(Host.clicking(frame, order.getX() + 20, row(3), 2), Host.type("+bad(x int) : void"), "OK", null, "Cancel");
        assertEquals(List.of("Edit uml signature:", "[Syntax Error] Edit uml signature:"), answered.messages);
        assertEquals(ORDER, Host.read(dir, "Order"));

        // in the gap between fields and methods no member is selected
        int below = membersY + 2 * ROW + ROW / 4;
        answered = Host.answer(Host.clicking(frame, order.getX() + 20, below, 2), null, "OK");
        assertEquals(List.of("This method/field does not exists in java code."), answered.messages);
        assertTrue(((ASTEditor) order.getEditor()).getSourcePane().isEditable(), "read-only ends with the dialog");
    }

    @Test
    void umlTextOfEachMemberKind() throws Exception {
        ASTEditor editor = (ASTEditor) order.getEditor();
        MemberClassTargetExtPainter painter = new MemberClassTargetExtPainter();
        assertEquals("-count : int", painter.autoToUmlString(editor.collector().fields().get(0).node));
        // A constructor has no return type, and its text ends in a space.
        assertEquals("+Order(id: int) ", painter.autoToUmlString(editor.collector().methods().get(0)));
        assertEquals("+add(x: int, y: int) : int", painter.autoToUmlString(editor.collector().methods().get(1)));
        assertEquals("#reset() : void", painter.autoToUmlString(editor.collector().methods().get(2)));
        // The member area starts 19 pixels down without a stereotype and 33 with one.
        assertEquals(19, MemberClassTargetExtPainter.calculateClassTargetExtensionY(new ClassRole(null)));
        assertEquals(33, MemberClassTargetExtPainter.calculateClassTargetExtensionY(new ClassRole("abstract")));

        // the tree follows the editor's text, also when all of it is deleted
        Host.run(() -> editor.getSourcePane().setText(""));
        assertTrue(editor.collector().fields().isEmpty());
    }
}
