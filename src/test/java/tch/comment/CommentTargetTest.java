/*
 * Checks comment notes on a class: one is made from the class's popup and placed beside it at 140
 * by 60. It is then edited through a dialog, moved by a drag that first moves only a ghost, and
 * resized from its corner. Its place and text are saved to the package and read back when the
 * folder is opened again, after which it is removed. While a class has a note, its Add Comment
 * item is disabled. The second test writes the package file by hand with a note whose name matches
 * no class and checks that it is painted, edited and kept.
 */
package tch.comment;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import bluej.pkgmgr.Package;
import bluej.pkgmgr.PkgMgrFrame;
import bluej.pkgmgr.target.Target;

import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.List;

import javax.swing.MenuSelectionManager;

import org.junit.jupiter.api.Test;

import tch.Host;

/** J9: a comment on a class, made from the class's menu. */
class CommentTargetTest {
    static final String ORDER = "public class Order {\n    private int count;\n}\n";

    /**
     * Opens the popup 5 pixels inside the target, reads the item's state and closes the menu
     * without clicking.
     */
    static boolean addCommentEnabled(PkgMgrFrame frame, Target t) throws Exception {
        Host.popup(frame, t.getX() + 5, t.getY() + 5);
        boolean enabled = Host.menuItem("Add Comment").isEnabled();
        Host.run(MenuSelectionManager.defaultManager()::clearSelectedPath);
        return enabled;
    }

    /**
     * Position and size as one list, so a single assert checks all four.
     */
    static List<Integer> bounds(Target t) {
        return List.of(t.getX(), t.getY(), t.getWidth(), t.getHeight());
    }

    @Test
    void addCommentEditMoveResizeRemoveAndRestore() throws Exception {
        File dir = Host.folder("Order", ORDER);
        PkgMgrFrame frame = Host.open(dir);
        Package pkg = frame.getPackage();
        Target order = pkg.getTarget("Order");
        Host.popup(frame, order.getX() + 5, order.getY() + 5);
        Host.run(Host.menuItem("Add Comment")::doClick);
        // The note is named after the class with "Comment" added.
        CommentTarget note = (CommentTarget) pkg.getTarget("OrderComment");
        assertEquals(List.of(140, 60), bounds(note).subList(2, 4));
        // The note must not overlap the class but must lie within 80 pixels of it.
        Rectangle box = new Rectangle(order.getX(), order.getY(), order.getWidth(), order.getHeight());
        assertFalse(box.intersects(note.getX(), note.getY(), note.getWidth(), note.getHeight()));
        box.grow(80, 80);
        assertTrue(box.intersects(note.getX(), note.getY(), note.getWidth(), note.getHeight()), "beside the class");
        assertFalse(addCommentEnabled(frame, order));

        Host.click(frame, 5, 500, 1); // only the note is moved below
        // A point 30 pixels inside the note, away from its corner handle.
        int cx = note.getX() + 30, cy = note.getY() + 30;
        // The double click is wrapped because the lambda cannot throw the checked exception.
        Host.answer(() -> {
            try {
                Host.click(frame, cx, cy, 2);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }, Host.type("first line\nsecond line"), "OK");
        assertEquals("first line\nsecond line", note.getText());
        Host.popup(frame, cx, cy);
        Host.answer(Host.menuItem("Edit")::doClick, Host.type("lost"), "Cancel");
        assertEquals("first line\nsecond line", note.getText());

        // Where the note should end up after a drag of 50 by 40.
        int x = note.getX() + 50, y = note.getY() + 40;
        Host.press(frame, cx, cy);
        Host.move(frame, cx + 50, cy + 40, true); // the ghost moves, the note waits for the release
        // While the button is held only the ghost follows the mouse, and the note keeps its old
        // place.
        assertEquals(List.of(true, x, y, x - 50, y - 40), List.of(note.isDragging(), note.getGhostX(), note.getGhostY(), note.getX(), note.getY()));
        Host.drag(frame, cx, cy, cx + 50, cy + 40);
        assertEquals(List.of(x, y, 140, 60), bounds(note));
        // The class does not move with the note.
        assertEquals(List.of(20, 20), List.of(order.getX(), order.getY()));
        // A press 3 pixels inside the bottom right corner of the 140 by 60 note, dragged by 60 by
        // 40, makes it 200 by 100.
        Host.drag(frame, x + 137, y + 57, x + 197, y + 97);
        assertEquals(List.of(x, y, 200, 100), bounds(note));
        // Dragging the corner to 10,10 inside the note gives 140 by 60 again rather than 10 by 10.
        Host.drag(frame, x + 197, y + 97, x + 10, y + 10);
        assertEquals(List.of(x, y, 140, 60), bounds(note));

        Host.run(frame::close);
        PkgMgrFrame again = Host.open(dir);
        pkg = again.getPackage();
        note = (CommentTarget) pkg.getTarget("OrderComment");
        assertEquals(List.of(x, y, 140, 60), bounds(note));
        assertEquals("first line\nsecond line", note.getText());
        // After reopening, the restored note still disables Add Comment on Order.
        assertFalse(addCommentEnabled(again, pkg.getTarget("Order")));
        Host.popup(again, x + 5, y + 5);
        Host.run(Host.menuItem("Remove")::doClick);
        assertNull(pkg.getTarget("OrderComment"));
        // Removing the note enables Add Comment again.
        assertTrue(addCommentEnabled(again, pkg.getTarget("Order")));
        Host.run(again::close);
    }

    @Test
    void aNoteWithoutAHostIsDrawnEditedAndSaved() throws Exception {
        File dir = Host.folder("Order", ORDER);
        // The package file lists one CommentTarget named OldComment; no class of that name exists
        // in the folder.
        Files.writeString(new File(dir, "package.bluej").toPath(), "package.numTargets=1\ntarget1.name=OldComment\n"
                + "target1.type=CommentTarget\ntarget1.x=20\ntarget1.y=200\ntarget1.width=140\ntarget1.height=60\n");
        PkgMgrFrame frame = Host.open(dir);
        CommentTarget note = (CommentTarget) frame.getPackage().getTarget("OldComment");
        // Painting the whole editor with this note present must finish without an error.
        Host.run(() -> frame.getPackage().getEditor().paint(new BufferedImage(400, 400, BufferedImage.TYPE_INT_RGB).getGraphics()));
        Host.answer(note::editText, Host.type("kept"), "OK");
        Host.run(frame::close);
        PkgMgrFrame again = Host.open(dir);
        assertEquals("kept", ((CommentTarget) again.getPackage().getTarget("OldComment")).getText());
        Host.run(again::close);
    }
}
