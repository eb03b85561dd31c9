/*
 * Drives the extension's diagram through toolbar buttons, dialogs and the mouse, then checks the
 * targets and links it leaves in the package, and in package.bluej once the frame is closed and
 * reopened. Actors and use cases are made from the Actor and Usecase buttons, named through
 * dialogs, resized by dragging a corner and removed from a popup menu; UCAssoc links are drawn by
 * clicking two targets in turn. The small helpers find buttons, list edges and vertices, read
 * sizes and bounds, and load the saved properties. savedFolder writes a package file directly, so
 * the loading rules can be checked without the dialogs.
 */
package tch.uc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import bluej.pkgmgr.Package;
import bluej.pkgmgr.PkgMgrFrame;
import bluej.pkgmgr.dependency.Dependency;
import bluej.pkgmgr.target.Target;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileReader;
import java.io.Reader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.swing.AbstractButton;
import javax.swing.JComponent;

import org.junit.jupiter.api.Test;

import tch.Host;
import tch.comment.CommentTarget;
import tch.uc.actor.ActorTarget;
import tch.uc.assoc.UCAssocDependency;
import tch.uc.usecase.UsecaseTarget;

/** J10 to J12: actors, use cases and the links between them; then the rules they rest on. */
class UseCaseTest {
    /**
     * A class with no members; its target is the name new actors and use cases may not take, and
     * an end that links must refuse.
     */
    static final String ORDER = "public class Order {\n}\n";

    static AbstractButton button(PkgMgrFrame frame, String text) {
        // Matches the label exactly and takes the first match; get throws if no button has that
        // text, which fails the test at once.
        return Host.all(frame.getButtonPanel(), AbstractButton.class).stream().filter(b -> text.equals(b.getText())).findFirst().get();
    }

    /**
     * Drains an iterator into a list, because the package hands out edges and vertices as
     * iterators.
     */
    static <T> List<T> all(java.util.Iterator<? extends T> it) {
        List<T> found = new ArrayList<>();
        it.forEachRemaining(found::add);
        return found;
    }

    static List<Dependency> edges(Package pkg) {
        return all(pkg.getEdges());
    }

    /** Selects the target, then drags its bottom-right corner. */
    static void resize(PkgMgrFrame frame, Target t, int dx, int dy) throws Exception {
        // The grab point lies 3 pixels inside the bottom-right corner, so it falls on the target;
        // the target is clicked first so that it is selected when the corner is dragged.
        int x = t.getX() + t.getWidth() - 3, y = t.getY() + t.getHeight() - 3;
        Host.click(frame, t);
        Host.drag(frame, x, y, x + dx, y + dy);
    }

    static void remove(PkgMgrFrame frame, int x, int y) throws Exception {
        // Opens the context menu at a point on a target or a link, then picks its Remove item.
        Host.popup(frame, x, y);
        Host.run(Host.menuItem("Remove")::doClick);
    }

    static List<Integer> size(Target t) {
        return List.of(t.getWidth(), t.getHeight());
    }

    static List<Integer> bounds(Target t) {
        return List.of(t.getX(), t.getY(), t.getWidth(), t.getHeight());
    }

    /**
     * Reads the file written on close, so the values can be checked as saved text.
     */
    static Properties saved(File dir) throws Exception {
        Properties props = new Properties();
        try (Reader in = new FileReader(new File(dir, "package.bluej"))) {
            props.load(in);
        }
        return props;
    }

    @Test
    void actorIsNamedDrawnResizedKeptAndRemoved() throws Exception {
        File dir = Host.folder("Order", ORDER);
        PkgMgrFrame frame = Host.open(dir);
        AbstractButton actor = button(frame, "Actor");
        // The name Shop keeper! becomes the identifier Shop_keeper_, with the space and the ! each
        // turned into an underscore.
        Host.answer(actor::doClick, Host.type("Shop keeper!"), "OK");
        ActorTarget keeper = (ActorTarget) frame.getPackage().getTarget("Shop_keeper_");
        // A new actor starts at 40 by 80.
        assertEquals(List.of(40, 80), size(keeper));

        // Answers go in pairs, an input and a button, one pair per dialog, and messages holds the
        // dialog texts in order. Index 1 is the reply to the empty name, and index 3 the reply to
        // Shop keeper?, which maps to the existing Shop_keeper_ yet is quoted as typed. The last
        // prompt is cancelled.
        Host.Answered answered = Host.answer(actor::doClick, Host.type(""), "OK", null, "OK",
                Host.type("Shop keeper?"), "OK", null, "OK", null, "Cancel");
        assertTrue(answered.messages.get(1).contains("already exists"));
        assertEquals("Target, Shop keeper?, already exists. Please use another name.", answered.messages.get(3));
        // Only Order and the first actor exist: no refused or cancelled name added a target.
        assertEquals(2, all(frame.getPackage().getVertices()).size());

        resize(frame, keeper, 30, 10);
        // From 40 by 80, a drag of 30 by 10 would scale width by 1.75 and height by 1.125. The
        // smaller factor wins, giving 45 by 90 and keeping the 1:2 ratio, with the position
        // unchanged.
        List<Integer> resized = List.of(keeper.getX(), keeper.getY(), 45, 90);
        assertEquals(resized, bounds(keeper));

        Host.run(frame::close);
        // Reopening reads package.bluej, so the type and bounds checked next come from what was
        // saved.
        PkgMgrFrame again = Host.open(dir);
        Target restored = again.getPackage().getTarget("Shop_keeper_");
        assertTrue(restored instanceof ActorTarget);
        assertEquals(resized, bounds(restored));
        // 20, 20 from the corner is inside the 45 by 90 actor.
        remove(again, restored.getX() + 20, restored.getY() + 20);
        assertNull(again.getPackage().getTarget("Shop_keeper_"));
        Host.run(again::close);
    }

    @Test
    void useCaseHasIdAndTextIsEditedResizedKeptAndRemoved() throws Exception {
        File dir = Host.folder("Order", ORDER);
        PkgMgrFrame frame = Host.open(dir);
        // Two dialogs: the ID first, then the description, which becomes the text.
        Host.answer(button(frame, "Usecase")::doClick, Host.type("Pay"), "OK", Host.type("Pays the order"), "OK");
        UsecaseTarget pay = (UsecaseTarget) frame.getPackage().getTarget("Pay");
        assertEquals("Pays the order", pay.getText());
        // A new use case starts at 100 by 50, twice as wide as tall.
        assertEquals(List.of(100, 50), size(pay));
        Host.popup(frame, pay.getX() + 50, pay.getY() + 25);
        Host.answer(Host.menuItem("Edit")::doClick, Host.type("Pays by card"), "OK");
        assertEquals("Pays by card", pay.getText());

        resize(frame, pay, 40, 50);
        // 140 by 100 would scale width by 1.4 and height by 2; the smaller factor gives 140 by 70.
        List<Integer> resized = List.of(pay.getX(), pay.getY(), 140, 70);
        assertEquals(resized, bounds(pay));

        Host.run(frame::close);
        PkgMgrFrame again = Host.open(dir);
        UsecaseTarget restored = (UsecaseTarget) again.getPackage().getTarget("Pay");
        assertEquals(resized, bounds(restored));
        assertEquals("Pays by card", restored.getText());
        // The centre of the resized 140 by 70 use case.
        remove(again, restored.getX() + 70, restored.getY() + 35);
        assertNull(again.getPackage().getTarget("Pay"));
        Host.run(again::close);
    }

    /** Whether the diagram as painted has a dark pixel near a point. */
    static boolean darkNear(PkgMgrFrame frame, int x, int y) throws Exception {
        JComponent editor = frame.getPackage().getEditor();
        BufferedImage image = Host.edt(() -> {
            BufferedImage i = new BufferedImage(editor.getWidth(), editor.getHeight(), BufferedImage.TYPE_INT_RGB);
            editor.paint(i.getGraphics());
            return i;
        });
        for (int i = -2; i <= 2; i++)
            for (int j = -2; j <= 2; j++)
                if ((image.getRGB(x + i, y + j) & 0xff) < 128) return true;
        return false;
    }

    @Test
    void linkJoinsActorToUseCaseOnlyAndIsKept() throws Exception {
        File dir = Host.folder("Order", ORDER);
        PkgMgrFrame frame = Host.open(dir);
        Package pkg = frame.getPackage();
        Host.answer(button(frame, "Actor")::doClick, Host.type("Clerk"), "OK");
        Host.answer(button(frame, "Usecase")::doClick, Host.type("Pay"), "OK", Host.type("card"), "OK");
        Target clerk = pkg.getTarget("Clerk"), pay = pkg.getTarget("Pay"), order = pkg.getTarget("Order");
        AbstractButton link = button(frame, "UCAssoc");

        Host.run(link::doClick);
        Host.click(frame, clerk);
        // cx, cy is the centre of the 40 by 80 actor, and the mouse stops 200, 300 away from it,
        // so the middle of a line from the centre to the mouse lies at cx+100, cy+150.
        int cx = clerk.getX() + 20, cy = clerk.getY() + 40;
        Host.move(frame, cx + 200, cy + 300, false);
        // Dark there means the unfinished link is drawn following the mouse; after the second
        // click that line is gone and the real link takes its place.
        assertTrue(darkNear(frame, cx + 100, cy + 150));
        Host.click(frame, pay);
        assertFalse(darkNear(frame, cx + 100, cy + 150));
        assertEquals(1, edges(pkg).size());
        UCAssocDependency d = (UCAssocDependency) edges(pkg).get(0);
        assertEquals(List.of(clerk, pay), List.of(d.getFrom(), d.getTo()));

        // A class at either end is refused: no link is added, and getState is back at 0, the same
        // value as after a finished link below.
        for (Target[] ends : new Target[][] { { order, pay }, { clerk, order } }) {
            Host.run(link::doClick);
            for (Target t : ends) Host.click(frame, t);
            assertEquals(0, pkg.getState());
            assertEquals(1, edges(pkg).size());
        }
        // a use case clicked first links to the actor clicked next, still from the actor
        Host.run(link::doClick);
        Host.click(frame, pay);
        Host.click(frame, clerk);
        assertEquals(0, pkg.getState());
        assertEquals(2, edges(pkg).size());
        Dependency back = edges(pkg).get(1);
        assertEquals(List.of(clerk, pay), List.of(back.getFrom(), back.getTo()));
        // Removed so that only the first link is saved and found again after reopening.
        Host.run(back::remove);

        Host.run(frame::close);
        PkgMgrFrame again = Host.open(dir);
        pkg = again.getPackage();
        d = (UCAssocDependency) edges(pkg).get(0);
        assertEquals(List.of(pkg.getTarget("Clerk"), pkg.getTarget("Pay")), List.of(d.getFrom(), d.getTo()));
        // computeLine gives the link's two end points; their midpoint lies on the link, so the
        // popup opens for it.
        Dependency.Line line = d.computeLine();
        remove(again, (line.from.x + line.to.x) / 2, (line.from.y + line.to.y) / 2);
        assertTrue(edges(pkg).isEmpty());
        Host.run(again::close);
    }

    @Test
    void namesBecomeIdentifiersAndMustBeNewAndNotEmpty() throws Exception {
        PkgMgrFrame frame = Host.open(Host.folder("Order", ORDER));
        Package pkg = frame.getPackage();
        AbstractButton usecase = button(frame, "Usecase");
        // a description cancelled keeps the use case, with no text
        Host.answer(usecase::doClick, Host.type("Pay -- now!"), "OK", null, "Cancel");
        // Pay -- now! becomes Pay_now_: the run of space, dashes and space turns into one
        // underscore, and the ! into another.
        assertEquals("", ((UsecaseTarget) pkg.getTarget("Pay_now_")).getText());
        // Three names are refused in turn: Order, which the class holds; the empty name, reported
        // with the same already exists message; and Pay  now?, which maps to Pay_now_. Use case
        // messages say ID where actor messages say name.
        Host.Answered answered = Host.answer(usecase::doClick, Host.type("Order"), "OK", null, "OK",
                Host.type(""), "OK", null, "OK", Host.type("Pay  now?"), "OK", null, "OK", null, "Cancel");
        assertEquals("Target, Order, already exists. Please use another ID.", answered.messages.get(1));
        assertEquals("Target, , already exists. Please use another ID.", answered.messages.get(3));
        assertEquals("Target, Pay  now?, already exists. Please use another ID.", answered.messages.get(5));
        // an actor's name is checked against every kind of target
        Host.answer(button(frame, "Actor")::doClick, Host.type("Pay_now_"), "OK", null, "OK", Host.type("a  b--c"), "OK");
        assertTrue(pkg.getTarget("Pay_now_") instanceof UsecaseTarget);
        assertTrue(pkg.getTarget("a_b_c") instanceof ActorTarget);
        // Order, Pay_now_ and a_b_c.
        assertEquals(3, all(pkg.getVertices()).size());
        Host.run(frame::close);
    }

    /**
     * Every saved width and height is 10, below each kind's minimum, so loading must raise them.
     * The Java literal a\\nb puts a, backslash, n, b into the file, which Properties reads back as
     * a, newline, b.
     */
    static final String SAVED = String.join("\n", "package.numTargets=4",
            "target1.name=Order", "target1.type=ClassTarget", "target1.x=20", "target1.y=20",
            "target2.name=OrderComment", "target2.type=CommentTarget", "target2.host=Order", "target2.text=a\\nb",
            "target2.x=300", "target2.y=20", "target2.width=10", "target2.height=10",
            "target3.name=Clerk", "target3.type=ActorTarget", "target3.x=20", "target3.y=300", "target3.width=10", "target3.height=10",
            "target4.name=Pay", "target4.type=UsecaseTarget", "target4.text=card", "target4.x=300", "target4.y=300",
            "target4.width=10", "target4.height=10",
            "package.numDependencies=1", "dependency1.type=UCAssocDependency", "dependency1.from=Clerk", "dependency1.to=Pay",
            "dependency1.direction=2");

    static File savedFolder() throws Exception {
        File dir = Host.folder("Order", ORDER);
        // Written before the folder is opened, so the host loads it as the saved layout.
        Files.writeString(new File(dir, "package.bluej").toPath(), SAVED);
        return dir;
    }

    @Test
    void sizesStayAboveTheMinimumsAndActorsAndUseCasesKeepTheirRatio() throws Exception {
        PkgMgrFrame frame = Host.open(savedFolder());
        Package pkg = frame.getPackage();
        Target note = pkg.getTarget("OrderComment"), clerk = pkg.getTarget("Clerk"), pay = pkg.getTarget("Pay");
        // Loaded at the minimums: 140 by 60 for the comment, 40 by 80 for the actor and 100 by 50
        // for the use case.
        assertEquals(List.of(List.of(140, 60), List.of(40, 80), List.of(100, 50)), List.of(size(note), size(clerk), size(pay)));
        resize(frame, clerk, 10, 60);
        // Width grows 1.25 times and height 1.75 times; the smaller factor gives 50 by 100.
        assertEquals(List.of(50, 100), size(clerk));
        resize(frame, clerk, -100, -10);
        // The shrink would go below 40 by 80, so the minimum holds.
        assertEquals(List.of(40, 80), size(clerk));
        resize(frame, pay, 60, 10);
        // 160 by 60 asked: width grows 1.6 times and height 1.2 times, so the smaller factor gives
        // 120 by 60.
        assertEquals(List.of(120, 60), size(pay));
        resize(frame, pay, -10, -100);
        // Again the request falls under 100 by 50, and the minimum holds.
        assertEquals(List.of(100, 50), size(pay));
        Host.run(frame::close);
    }

    @Test
    void packageFileKeepsCommentHostTextAndLinkDirection() throws Exception {
        File dir = savedFolder();
        PkgMgrFrame frame = Host.open(dir);
        Package pkg = frame.getPackage();
        CommentTarget note = (CommentTarget) pkg.getTarget("OrderComment");
        // The escaped newline in the file came through into the text.
        assertEquals("a\nb", note.getText());
        assertEquals(200, note.computeLine()[1].x); // the line ends on the right side of Order
        assertEquals("card", ((UsecaseTarget) pkg.getTarget("Pay")).getText());
        UCAssocDependency d = (UCAssocDependency) edges(pkg).get(0);
        assertEquals(List.of(pkg.getTarget("Clerk"), pkg.getTarget("Pay"), 2), List.of(d.getFrom(), d.getTo(), d.getDirection()));
        Host.run(frame::close);
        // Closing wrote the file again; the values are compared as saved strings, with the comment
        // text carrying a real newline.
        Properties props = saved(dir);
        assertEquals(List.of("UCAssocDependency", "Clerk", "Pay", "2"), List.of(props.get("dependency1.type"),
                props.get("dependency1.from"), props.get("dependency1.to"), props.get("dependency1.direction")));
        assertEquals(List.of("CommentTarget", "Order", "a\nb"),
                List.of(props.get("target2.type"), props.get("target2.host"), props.get("target2.text")));

        // removing an actor takes its links with it, so none is saved without its ends
        PkgMgrFrame again = Host.open(dir);
        Target clerk = again.getPackage().getTarget("Clerk");
        remove(again, clerk.getX() + 20, clerk.getY() + 20);
        assertTrue(edges(again.getPackage()).isEmpty());
        Host.run(again::close);
        // The count of saved links drops to 0.
        assertEquals("0", saved(dir).get("package.numDependencies"));
    }
}
