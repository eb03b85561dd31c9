package tch;

import bluej.Main;
import bluej.pkgmgr.PkgMgrFrame;
import bluej.pkgmgr.target.Target;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Test helper: opens a folder in the host the way its launcher does, clicks in the diagram, and
 * answers the dialogs the program shows.
 */
public final class Host {
    static {
        // MouseEvent's class set-up takes the toolkit lock; done here, before any window shows, it
        // cannot meet the toolkit thread taking the same steps the other way round.
        new MouseEvent(new javax.swing.JPanel(), MouseEvent.MOUSE_MOVED, 0, 0, 0, 0, 0, false);
    }

    private Host() {
    }

    /** Writes the sources ("Name", "text", ...) into a new folder. */
    public static File folder(String... nameAndText) throws Exception {
        Path dir = Files.createTempDirectory("uml");
        for (int i = 0; i < nameAndText.length; i += 2)
            Files.writeString(dir.resolve(nameAndText[i] + ".java"), nameAndText[i + 1]);
        return dir.toFile();
    }

    public static String read(File dir, String name) throws Exception {
        return Files.readString(dir.toPath().resolve(name + ".java"));
    }

    public static PkgMgrFrame open(File dir) throws Exception {
        return edt(() -> Main.open(dir));
    }

    /** Runs the task on the event thread (at once when already there) and returns its result. */
    public static <T> T edt(Callable<T> task) throws Exception {
        if (SwingUtilities.isEventDispatchThread()) return task.call();
        AtomicReference<T> result = new AtomicReference<>();
        AtomicReference<Exception> error = new AtomicReference<>();
        SwingUtilities.invokeAndWait(() -> {
            try {
                result.set(task.call());
            } catch (Exception e) {
                error.set(e);
            }
        });
        if (error.get() != null) throw error.get();
        return result.get();
    }

    public static void run(Runnable task) throws Exception {
        edt(() -> {
            task.run();
            return null;
        });
    }

    /** Dispatches one mouse event to the diagram on the event thread. */
    private static void mouse(PkgMgrFrame frame, int id, int modifiers, int x, int y, int count, boolean popup, int button)
            throws Exception {
        JComponent editor = frame.getPackage().getEditor();
        run(() -> editor.dispatchEvent(new MouseEvent(editor, id, System.currentTimeMillis(), modifiers, x, y, count, popup, button)));
    }

    /** A press, release and click at a point of the diagram. */
    public static void click(PkgMgrFrame frame, int x, int y, int count) throws Exception {
        for (int n = 1; n <= count; n++)
            for (int id : new int[] { MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED, MouseEvent.MOUSE_CLICKED })
                mouse(frame, id, id == MouseEvent.MOUSE_CLICKED ? 0 : InputEvent.BUTTON1_DOWN_MASK, x, y, n, false, MouseEvent.BUTTON1);
    }

    /** The clicks as an action, for answer(). */
    public static Runnable clicking(PkgMgrFrame frame, int x, int y, int count) {
        return () -> {
            try {
                click(frame, x, y, count);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        };
    }

    public static void click(PkgMgrFrame frame, Target t) throws Exception {
        click(frame, t.getX() + t.getWidth() / 2, t.getY() + t.getHeight() / 2, 1);
    }

    /** A press of the first button, with no release. */
    public static void press(PkgMgrFrame frame, int x, int y) throws Exception {
        mouse(frame, MouseEvent.MOUSE_PRESSED, InputEvent.BUTTON1_DOWN_MASK, x, y, 1, false, MouseEvent.BUTTON1);
    }

    /** Moves the mouse, or drags it with the button down. */
    public static void move(PkgMgrFrame frame, int x, int y, boolean drag) throws Exception {
        mouse(frame, drag ? MouseEvent.MOUSE_DRAGGED : MouseEvent.MOUSE_MOVED, drag ? InputEvent.BUTTON1_DOWN_MASK : 0,
                x, y, 0, false, MouseEvent.NOBUTTON);
    }

    /** Drags from one point to another and releases. */
    public static void drag(PkgMgrFrame frame, int x1, int y1, int x2, int y2) throws Exception {
        press(frame, x1, y1);
        move(frame, x2, y2, true);
        mouse(frame, MouseEvent.MOUSE_RELEASED, 0, x2, y2, 1, false, MouseEvent.BUTTON1);
    }

    /** A popup-trigger press at a point, which opens the menu of the element there. */
    public static void popup(PkgMgrFrame frame, int x, int y) throws Exception {
        mouse(frame, MouseEvent.MOUSE_PRESSED, InputEvent.BUTTON3_DOWN_MASK, x, y, 1, true, MouseEvent.BUTTON3);
    }

    /** The item with this text in the menu that is showing. */
    public static AbstractButton menuItem(String text) throws Exception {
        AbstractButton item = edt(() -> {
            for (Window w : Window.getWindows())
                for (Component c : all(w))
                    if (c instanceof javax.swing.JMenuItem && c.isShowing() && text.equals(((AbstractButton) c).getText()))
                        return (AbstractButton) c;
            return null;
        });
        if (item == null) throw new AssertionError("no menu item " + text);
        return item;
    }

    public static List<Component> all(Container root) {
        List<Component> found = new ArrayList<>();
        for (Component c : root.getComponents()) {
            found.add(c);
            if (c instanceof Container) found.addAll(all((Container) c));
        }
        if (root instanceof javax.swing.JMenu)
            for (Component c : ((javax.swing.JMenu) root).getMenuComponents()) found.add(c);
        return found;
    }

    public static <T extends Component> List<T> all(Container root, Class<T> type) {
        List<T> found = new ArrayList<>();
        for (Component c : all(root))
            if (type.isInstance(c)) found.add(type.cast(c));
        return found;
    }

    /** What a dialog showed and how it was answered. */
    public static class Answered {
        public final List<String> messages = new ArrayList<>();
    }

    /**
     * Answers the next dialogs in turn: each step fills the dialog's content, then the button
     * named by the step's button is clicked. Runs the action on the event thread and returns once
     * every step was taken.
     */
    public static Answered answer(Runnable action, Object... fillAndButton) throws Exception {
        Answered answered = new Answered();
        SwingUtilities.invokeLater(action);
        JDialog last = null;
        for (int i = 0; i < fillAndButton.length; i += 2) {
            JDialog dialog = null;
            for (long end = System.currentTimeMillis() + 20000; dialog == null && System.currentTimeMillis() < end; Thread.sleep(20))
                dialog = edt(() -> {
                    for (Window w : Window.getWindows())
                        if (w instanceof JDialog && w.isShowing()) return (JDialog) w;
                    return null;
                });
            if (dialog == null || dialog == last) throw new AssertionError("no dialog for step " + i / 2);
            last = dialog;
            @SuppressWarnings("unchecked")
            Consumer<Container> fill = (Consumer<Container>) fillAndButton[i];
            String button = (String) fillAndButton[i + 1];
            JDialog d = dialog;
            run(() -> {
                JOptionPane pane = all(d.getContentPane(), JOptionPane.class).get(0);
                answered.messages.add(String.valueOf(pane.getMessage()));
                if (fill != null) fill.accept(d.getContentPane());
                for (AbstractButton b : all(d.getContentPane(), AbstractButton.class))
                    if (button.equals(b.getText())) {
                        b.doClick();
                        return;
                    }
                throw new AssertionError("no button " + button);
            });
            for (long end = System.currentTimeMillis() + 5000; edt(d::isShowing) && System.currentTimeMillis() < end;) Thread.sleep(20);
        }
        run(() -> {
        }); // let the action finish
        return answered;
    }

    /** A fill that types the texts into the dialog's text fields, in order. */
    public static Consumer<Container> type(String... texts) {
        return c -> {
            List<javax.swing.text.JTextComponent> fields = all(c, javax.swing.text.JTextComponent.class);
            for (int i = 0; i < texts.length; i++) fields.get(i).setText(texts[i]);
        };
    }
}
