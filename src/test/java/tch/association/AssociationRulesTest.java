/*
 * Drives a BlueJ package window through the Host helpers to check how association arrows are
 * derived from class sources and how an arrow's popup menu rewrites those sources. Each test
 * writes sources into a folder and opens it. It then compares arrow descriptions from
 * AssociationJobsTest, file text read back from the folder, menu item state or painted pixels. The
 * frame field is shared by arrow, menu and close, so a test must open a window before using them.
 * Several tests press Compile before reading arrows again after a rewrite.
 */
package tch.association;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import bluej.pkgmgr.PkgMgrFrame;
import bluej.pkgmgr.target.ClassTarget;
import bluej.pkgmgr.target.Target;

import java.awt.Container;
import java.io.File;
import java.util.List;
import java.util.function.Consumer;

import javax.swing.AbstractButton;
import javax.swing.JPopupMenu;
import javax.swing.MenuSelectionManager;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import tch.Host;
import tch.cls.MemberClassTarget;
import tch.cls.MemberClassTargetExtPainter;
import tch.editor.ASTEditor;

/** The rules behind J5 to J7: multiplicity, strongness, the two-way merge, combined arrows and the menu's rewrites. */
class AssociationRulesTest {
    /**
     * The folder of the current test's sources; rewrites are checked by reading files back from
     * it.
     */
    File dir;
    /**
     * Set by open, or directly in the cycle test, and closed by close after each test.
     */
    PkgMgrFrame frame;

    /**
     * Stores both the folder and the window in the fields so that arrow, menu and close can reach
     * them.
     */
    PkgMgrFrame open(String... sources) throws Exception {
        dir = Host.folder(sources);
        return frame = Host.open(dir);
    }

    /**
     * Runs after every test, so a test that opens a second window has to close the first itself,
     * as the cycle test does.
     */
    @AfterEach
    void close() throws Exception {
        Host.run(frame::close);
    }

    AssociatesDependency arrow(String from, String to) throws Exception {
        // Scans the package's edges on the event thread and casts each one to
        // AssociatesDependency, so every edge in these packages is expected to be an association.
        return Host.edt(() -> {
            for (var it = frame.getPackage().getEdges(); it.hasNext();) {
                AssociatesDependency a = (AssociatesDependency) it.next();
                // Both names must match in order, so arrow("B", "A") does not find an A>B arrow;
                // the first match wins and null means no such arrow.
                if (a.getFrom().getIdentifierName().equals(from) && a.getTo().getIdentifierName().equals(to)) return a;
            }
            return null;
        });
    }

    /** Opens the arrow's menu and returns its item; with a fill, the item is clicked and its dialog accepted. */
    AbstractButton menu(String from, String to, String item, Consumer<Container> fill) throws Exception {
        AssociatesDependency a = arrow(from, to);
        // The popup is opened at a fixed point in the editor; the item is then found by its label
        // alone.
        Host.run(() -> a.popupMenu(10, 10, frame.getPackage().getEditor()));
        AbstractButton b = Host.menuItem(item);
        // With a fill, the click opens a dialog that is filled and accepted with OK. Without one,
        // Remove is clicked directly and any other item only closes the menu, so the button comes
        // back unclicked for checks.
        if (fill != null) Host.answer(b::doClick, fill, "OK");
        else if (!item.equals("Remove")) Host.run(MenuSelectionManager.defaultManager()::clearSelectedPath);
        else Host.run(b::doClick);
        // The returned button lets a test read isEnabled or reach the popup through its parent.
        return b;
    }

    @Test
    void multiplicityIsAnArrayFieldAndNeedsAStrongness() throws Exception {
        // A and B hold fields of each other, making a two-way pair, while C only reaches A as a
        // parameter of m.
        open("A", "public class A {\n    private B b;\n    public void m(C c) {}\n}\n",
                "B", "public class B {\n    private A a;\n}\n", "C", "public class C {\n}\n");
        assertEquals("A>B 0 1/1 a/b 1/1", AssociationJobsTest.describe(arrow("A", "B")));
        // The parameter link to C has no multiplicity to change, so the item is disabled.
        assertFalse(menu("A", "C", "Change Multipicity", null).isEnabled(), "a plain association has none");

        // the from end is the mirror field in the other class; * is an array without a size
        menu("A", "B", "Change Multipicity", Host.type("*", "4"));
        assertTrue(Host.read(dir, "A").contains("    private B b[] = new B[4];\n"));
        assertTrue(Host.read(dir, "B").contains("    private A a[];\n"));
        // The arrow is read again only after Compile, and then carries the new multiplicity.
        AssociationJobsTest.button(frame, "Compile");
        assertEquals("A>B 0 1/1 a/b */4", AssociationJobsTest.describe(arrow("A", "B")));

        // A multiplicity of 1 on both ends turns both arrays back into plain fields and drops the
        // array creation.
        menu("A", "B", "Change Multipicity", Host.type("1", "1"));
        assertTrue(Host.read(dir, "A").contains("    private B b;\n"));
        assertTrue(Host.read(dir, "B").contains("    private A a;\n"));

        // the from end's multiplicity and role are written into B alone: A, typed in but not saved, stays so
        AssociationJobsTest.button(frame, "Compile");
        // Keeps A's saved text so the last assert can show that the file was not rewritten.
        String a = Host.read(dir, "A");
        // Puts unsaved text into A's editor pane, so any save of A would change the file.
        Host.run(() -> ((ASTEditor) ((ClassTarget) frame.getPackage().getTarget("A")).getEditor()).getSourcePane().setText("// typed\n" + a));
        menu("A", "B", "Change Multipicity", Host.type("2", "1"));
        menu("A", "B", "Change Role", Host.type("c", "b"));
        assertTrue(Host.read(dir, "B").contains("    private A c[] = new A[2];\n"), Host.read(dir, "B"));
        assertEquals(a, Host.read(dir, "A"));
    }

    @Test
    void changeTypeRewritesTheFieldOrTheParameter() throws Exception {
        // A reaches B through a final initialised field, C through a plain field, D through a
        // parameter of m and E through a public field.
        open("A", "public class A {\n    private final B b = new B();\n    private C c;\n    public void m(D d) {}\n    public E e;\n}\n",
                "B", "public class B {\n}\n", "C", "public class C {\n}\n", "D", "public class D {\n}\n", "E", "public class E {\n}\n");
        // No strongness turns B's initialised field into an invokeB(B b) method; the later check
        // for "B b =" confirms that the field is gone.
        menu("A", "B", "Change Type", AssociationJobsTest.type(AssociatesDependency.STRONGNESS_NONE));
        menu("A", "C", "Change Type", AssociationJobsTest.type(AssociatesDependency.STRONGNESS_COMPOSITION));
        // Aggregation moves D out of m's parameters into a private field.
        menu("A", "D", "Change Type", AssociationJobsTest.type(AssociatesDependency.STRONGNESS_AGGREGATION));
        // Composition on the public field E gives a private final field created in place, as the
        // expected line shows.
        menu("A", "E", "Change Type", AssociationJobsTest.type(AssociatesDependency.STRONGNESS_COMPOSITION));
        String a = Host.read(dir, "A");
        for (String line : List.of("private D d;", "private final C c = new C();", "public void m() {}", "public void invokeB(B b) {",
                "    private final E e = new E();"))
            assertTrue(a.contains(line), line + " in " + a);
        assertFalse(a.contains("B b ="), a);
        AssociationJobsTest.button(frame, "Compile");
        // Sorted because the order of the arrows is not part of what is checked.
        assertEquals(List.of("A>B 1 0/0 /b /", "A>C 1 2/0 /c /1", "A>D 1 1/0 /d /1", "A>E 1 2/0 /e /1"),
                AssociationJobsTest.arrows(frame).stream().sorted().toList());
    }

    @Test
    void twoWayMergeKeepsTheStrongerEndAndItsMenuRewritesBothClasses() throws Exception {
        // Order holds a created Customer and calls take on it, while Customer takes an Order as a
        // parameter; these two links show as a single Customer>Order arrow.
        open("Order", "public class Order {\n    private final Customer customer = new Customer();\n"
                + "    void ship() {\n        customer.take(this);\n    }\n}\n",
                "Customer", "public class Customer {\n    public void take(Order order) {}\n}\n");
        assertEquals(List.of("Customer>Order 0 0/2 customer/order 1/"), AssociationJobsTest.arrows(frame));

        // the from role is Order's field, renamed with the calls made on it
        menu("Customer", "Order", "Change Role", Host.type("client", "order"));
        // The field and the call made through it get the new name together.
        assertTrue(Host.read(dir, "Order").contains("    private final Customer client = new Customer();\n"
                + "    void ship() {\n        client.take(this);\n"), Host.read(dir, "Order"));
        AssociationJobsTest.button(frame, "Compile");
        assertEquals(List.of("Customer>Order 0 0/2 client/order 1/"), AssociationJobsTest.arrows(frame));

        // Remove takes both ends out of the source
        menu("Customer", "Order", "Remove", null);
        // Remove deletes the field and the statement that used it, leaving ship empty, and also
        // deletes Customer's take method.
        assertEquals("public class Order {\n    void ship() {\n    }\n}\n", Host.read(dir, "Order"));
        assertEquals("public class Customer {\n}\n", Host.read(dir, "Customer"));
        assertEquals(List.of(), AssociationJobsTest.arrows(frame));
    }

    @Test
    void twoWayPairStaysOneArrowAfterTheCompileOfASignatureEdit() throws Exception {
        // Book holds a Library and Library holds an array of ten Books, so one two-way arrow is
        // expected.
        open("Book", "public class Book {\n    public Library home;\n}\n",
                "Library", "public class Library {\n    private Book books[] = new Book[10];\n}\n");
        String pair = "Book>Library 0 1/1 books/home 10/1";
        assertEquals(List.of(pair), AssociationJobsTest.arrows(frame));
        // the edit compiles Book, which marks Library invalid; the compile asked for then follows
        MemberClassTarget book = (MemberClassTarget) frame.getPackage().getTarget("Book");
        // A point 20 pixels into the box and 8 pixels below the start of the member area, which is
        // inside the first member row, Book's only field.
        int x = book.getX() + 20, y = book.getY() + MemberClassTargetExtPainter.calculateClassTargetExtensionY(book.getRole()) + 8;
        // A single click selects the member first; the double click then opens the signature
        // dialog.
        Host.click(frame, x, y, 1);
        Host.answer(Host.clicking(frame, x, y, 2), Host.type("+shelf : Library"), "OK");
        assertTrue(Host.read(dir, "Book").contains("public Library shelf;"));
        // After the rename and both compiles the pair is still one arrow, with the role changed
        // from home to shelf.
        assertEquals(List.of(pair.replace("home", "shelf")), AssociationJobsTest.arrows(frame));
        // Library reads state 0 again, as a compiled class does in the class box tests.
        assertEquals(0, frame.getPackage().getTarget("Library").getState());
    }

    @Test
    void aPressPicksTheArrowWhereItIsDrawn() throws Exception {
        // Book's text is kept so the test can show that Remove did not touch it.
        String book = "public class Book {\n    private Library lib;\n}\n";
        open("Book", book, "Library", "public class Library {\n}\n", "Drawable", "public interface Drawable {\n}\n",
                "Shape", "public abstract class Shape {\n    public void invokeDrawable(Drawable drawable) {\n    }\n}\n");
        Target drawable = frame.getPackage().getTarget("Drawable"), bookBox = frame.getPackage().getTarget("Book");
        // Book, Drawable and Library are set in a row at y 20 and Shape below Book, so that arrows
        // run between Book and Drawable.
        Host.run(() -> {
            bookBox.setPos(20, 20);
            drawable.setPos(260, 20);
            frame.getPackage().getTarget("Library").setPos(500, 20);
            frame.getPackage().getTarget("Shape").setPos(20, 240);
        });
        // between Book and Drawable, Shape's arrow is drawn into Drawable's side, where Book -> Library's L runs too
        int x = (bookBox.getX() + bookBox.getWidth() + drawable.getX()) / 2, y = drawable.getY() + drawable.getHeight() / 2;
        AssociationJobsTest.menu(frame, x, y, "Remove", null);
        // Shape losing its parameter method while Book keeps its field shows that the press picked
        // Shape's arrow and not Book's.
        assertFalse(Host.read(dir, "Shape").contains("invokeDrawable"), Host.read(dir, "Shape"));
        assertEquals(book, Host.read(dir, "Book"));
        assertNull(Host.edt(() -> frame.getPackage().findGraphElement(x, y)), "nothing is drawn there now");
    }

    @Test
    void combinedArrowIsBlueWithoutLabelsAndOnlyRemoves() throws Exception {
        // A has two links to B, one plain and one created in place, while B has one field of A;
        // the three are drawn as a single combined arrow.
        open("A", "public class A {\n    private B b1;\n    private final B b2 = new B();\n}\n",
                "B", "public class B {\n    private A a;\n}\n");
        // Fixed positions put the drawn arrow under the pixel at 130,300 that is read below.
        Host.run(() -> {
            frame.getPackage().getTarget("A").setPos(40, 40);
            frame.getPackage().getTarget("B").setPos(400, 300);
        });
        // the strongest link is the arrow
        assertEquals(List.of("A>B 0 2/1 a/b2 1/1 combined"), AssociationJobsTest.arrows(frame));
        // The mask drops the alpha byte so only the RGB colour is compared.
        assertEquals(0x004bff, AssociationJobsTest.paint(frame).getRGB(130, 300) & 0xffffff);

        // The combined arrow's menu holds only Remove, a separator and a disabled Ignored... item.
        AbstractButton ignored = menu("A", "B", "Ignored...", null);
        assertFalse(ignored.isEnabled());
        JPopupMenu items = (JPopupMenu) ignored.getParent();
        assertEquals(3, items.getComponentCount(), "Remove, a separator, Ignored...");

        // Removing the combined arrow deletes all three fields from both classes.
        menu("A", "B", "Remove", null);
        assertEquals("public class A {\n}\n", Host.read(dir, "A"));
        assertEquals("public class B {\n}\n", Host.read(dir, "B"));
    }

    @Test
    void aCycleBesideTheClassEndsItsCheckAndARemovedArrowCanBeDrawnAgain() throws Exception {
        // B -> C -> D -> B is reported once; E -> B, read last, leads into that cycle
        dir = Host.folder("B", "public class B {\n    private C c;\n}\n", "C", "public class C {\n    private D d;\n}\n",
                "D", "public class D {\n    private B b;\n}\n", "E", "public class E {\n    private B b;\n}\n");
        // Opening is done inside Host.answer because it shows a message that must be dismissed
        // with OK; the checked exception is wrapped since the lambda cannot throw it.
        Host.Answered answered = Host.answer(() -> {
            try {
                frame = Host.open(dir);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }, null, "OK");
        assertEquals(1, answered.messages.size());
        assertEquals(4, AssociationJobsTest.arrows(frame).size());
        // Closed here because open below replaces frame and close would only reach the new window.
        Host.run(frame::close);

        // once the last arrow of a class is removed and the class compiled, it can be drawn again
        open("Item", "public class Item {\n    public void invokePayment(Payment payment) {\n    }\n}\n", "Payment", "public class Payment {\n}\n");
        // Removes the parameter link, which takes invokePayment out of Item, before the arrow is
        // drawn again by hand.
        menu("Item", "Payment", "Remove", null);
        AssociationJobsTest.button(frame, "Compile");
        // The Association button, then clicks on Item and Payment in that order, draws a new arrow
        // from Item to Payment.
        AssociationJobsTest.button(frame, "Association");
        Host.click(frame, frame.getPackage().getTarget("Item"));
        Host.click(frame, frame.getPackage().getTarget("Payment"));
        assertEquals(List.of("Item>Payment 1 0/0 /payment /"), AssociationJobsTest.arrows(frame));
    }
}
