/*
 * Compiles a three-class sample with javac, then checks what each parser returns for it.
 * ASTInfoParser gives a class's fields, methods and associations from a file, from a file with its
 * package, or from a loaded Class through parseAss. MemberSourceInfoParser gives, for each
 * reflected constructor, method and field, the selections its signature covers in the text. The
 * helpers turn results into strings so that one equality check covers a whole list: associations
 * renders each link, sig cuts the selected text out of the source, and sigs sorts one entry per
 * member. The last tests pin the association rules and show what an edited source no longer
 * matches.
 */
package tch.parser;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import bluej.parser.symtab.ClassInfo;
import bluej.parser.symtab.Selection;
import bluej.pkgmgr.PkgMgrFrame;

import java.io.File;
import java.io.StringReader;
import java.nio.file.Files;
import java.lang.reflect.Member;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.tools.ToolProvider;

import org.eclipse.jdt.core.dom.AST;
import org.eclipse.jdt.core.dom.ASTParser;
import org.eclipse.jdt.core.dom.CompilationUnit;
import org.eclipse.jdt.core.dom.TypeDeclaration;
import org.junit.jupiter.api.Test;

import tch.Host;
import tch.parser.symtab.ASTClassInfo;
import tch.parser.symtab.AssociationInfo;
import tch.parser.symtab.MemberClassInfo;

/** J13: the parse calls a caller makes on a compiled class, then the rules their results rest on. */
class ParseCallsTest {
	static final String ORDER = "import java.util.ArrayList;\nimport java.util.List;\n\n"
			+ "public class Order {\n"
			+ "    private final Item first;\n"
			+ "    protected Item[] items = new Item[3];\n"
			+ "    Item spare[];\n"
			+ "    private List<Item> extras = new ArrayList<>();\n"
			+ "    private int count;\n"
			+ "    public static int[] totals;\n\n"
			+ "    /** Makes an order. */\n"
			+ "    public Order(Customer customer, Item first) {\n"
			+ "        this.first = first;\n"
			+ "    }\n\n"
			+ "    public int add(Item item, String[] tags, java.util.List<String> more) throws IllegalStateException {\n"
			+ "        return count++;\n"
			+ "    }\n\n"
			+ "    public int add(Item item) {\n"
			+ "        return add(item, new String[0], null);\n"
			+ "    }\n\n"
			+ "    static void ship(Customer to, Item... rest) {\n"
			+ "    }\n"
			+ "}\n";
	/**
	 * Each entry reads from>to role multiplicity strongness. The final field first gets strongness
	 * 2, new Item[3] gives multiplicity 3, and the unsized arrays and the List give *. Parameters
	 * give an empty multiplicity and strongness 0, and only the Customer ones appear, both
	 * customer and to, while the Item parameters add nothing. The primitive count and totals give
	 * no link.
	 */
	static final List<String> ORDER_ASSOCIATIONS = List.of("Order>Item first 1 2", "Order>Item items 3 1",
			"Order>Item spare * 1", "Order>Item extras * 1", "Order>Customer customer  0", "Order>Customer to  0");

	/** The folder with Order, Customer and Item, compiled beside the sources. */
	static File compiled() throws Exception {
		File dir = Host.folder("Order", ORDER, "Customer", "public class Customer {\n}\n", "Item", "public class Item {\n}\n");
		// Customer and Item are compiled too, because Order refers to them and -sourcepath lets
		// javac find their sources; -d puts the class files beside the sources, and a result of 0
		// means javac succeeded.
		assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", dir.getPath(),
				"-sourcepath", dir.getPath(), new File(dir, "Order.java").getPath()));
		return dir;
	}

	static List<String> associations(AssociationInfo[] as) {
		// An empty multiplicity shows as two spaces in a row, as in the parameter entries of
		// ORDER_ASSOCIATIONS.
		return Arrays.stream(as).map(a -> a.fTypeName + ">" + a.tTypeName + " " + a.tRole + " " + a.tMulti + " " + a.fStrongness)
				.collect(Collectors.toList());
	}

	static void checkOrder(ClassInfo info) {
		assertEquals("Order", info.getName());
		assertFalse(info.hadParseError());
		ASTClassInfo ast = (ASTClassInfo) info;
		// Fields and methods come in source order; the constructor counts as a method named Order,
		// and both add overloads are kept.
		assertEquals(List.of("first", "items", "spare", "extras", "count", "totals"),
				ast.collector().fields().stream().map(f -> f.nameid).collect(Collectors.toList()));
		assertEquals(List.of("Order", "add", "add", "ship"),
				ast.collector().methods().stream().map(m -> m.getName().getIdentifier()).collect(Collectors.toList()));
		assertEquals(ORDER_ASSOCIATIONS, associations(ast.collector().getAssociations()));
	}

	@Test
	void parseFileGivesTheClassWithItsMembersAndAssociations() throws Exception {
		checkOrder(ASTInfoParser.parse(new File(compiled(), "Order.java")));
	}

	@Test
	void parseFileInPackageGivesTheClassWithItsMembersAndAssociations() throws Exception {
		File dir = compiled();
		PkgMgrFrame frame = Host.open(dir);
		// Given the opened package, the parse must yield exactly the same members and links as the
		// plain file parse.
		checkOrder(ASTInfoParser.parse(new File(dir, "Order.java"), frame.getPackage()));
		Host.run(frame::close);
	}

	@Test
	void parseAssGivesTheAssociationsOfTheLoadedClass() throws Exception {
		PkgMgrFrame frame = Host.open(compiled());
		// The class comes from the project's own loader, so parseAss starts from a Class object
		// rather than a file and must still reach the same six links.
		Class<?> order = frame.getPackage().getProject().getClassLoader().loadClass("Order");
		assertEquals(ORDER_ASSOCIATIONS, associations(ASTInfoParser.parseAss(order, frame.getPackage())));
		// a class of a package, under a folder whose name has a space
		File spaced = new File(Host.folder(), "my shop");
		Files.createDirectories(spaced.toPath().resolve("p"));
		Files.writeString(spaced.toPath().resolve("p/Cart.java"), "package p;\npublic class Cart {\n    Cart next;\n}\n");
		// Compiled without -sourcepath; -d places Cart.class under p, beside p/Cart.java.
		assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", spaced.getPath(), spaced.getPath() + "/p/Cart.java"));
		// toURI encodes the space in the loader's URL as %20.
		Class<?> cart = new java.net.URLClassLoader(new java.net.URL[] { spaced.toURI().toURL() }).loadClass("p.Cart");
		// A field of the class's own type gives a self link with multiplicity 1 and strongness 1,
		// named by the simple name Cart, not p.Cart.
		assertEquals(List.of("Cart>Cart next 1 1"), associations(ASTInfoParser.parseAss(cart, frame.getPackage())));
		Host.run(frame::close);
	}

	/** The text that a signature's selections cover, joined by spaces. */
	static String sig(String source, List<Selection> sels) {
		// A null list, which getSigLoc gives for a member it cannot place, becomes null, so sigs
		// prints name=null.
		if (sels == null) return null;
		String[] lines = source.split("\n");
		// Selections hold a 1-based line and a 0-based column; for example, ship's 25:16+4 takes
		// line index 24, characters 16 to 20, which gives ship.
		return sels.stream().map(s -> lines[s.getLine() - 1].substring(s.getColumn(), s.getColumn() + s.getLength()))
				.collect(Collectors.joining(" "));
	}

	/** Each reflected member of the class with the text of its signature in the source. */
	static List<String> sigs(Class<?> cl, MemberClassInfo info, String source) {
		List<String> found = new ArrayList<>();
		// Constructors, methods and fields are gathered into one array, and each is sent to the
		// getSigLoc overload for its own kind.
		for (Member m : Stream.of(cl.getDeclaredConstructors(), cl.getDeclaredMethods(), cl.getDeclaredFields())
				.flatMap(Arrays::stream).toArray(Member[]::new))
			found.add(m.getName() + "=" + sig(source, m instanceof java.lang.reflect.Method ? info.getSigLoc((java.lang.reflect.Method) m)
					: m instanceof java.lang.reflect.Field ? info.getSigLoc((java.lang.reflect.Field) m)
					: info.getSigLoc((java.lang.reflect.Constructor<?>) m)));
		// Sorting by natural order keeps the list independent of the order reflection gives; for
		// equal names such as add, the text after = decides, and null sorts before public.
		found.sort(null);
		return found;
	}

	@Test
	void memberSourceParseGivesWhereEachSignatureStands() throws Exception {
		File dir = compiled();
		PkgMgrFrame frame = Host.open(dir);
		Class<?> order = frame.getPackage().getProject().getClassLoader().loadClass("Order");
		MemberClassInfo info = (MemberClassInfo) MemberSourceInfoParser.parse(new File(dir, "Order.java"), frame.getPackage());
		assertEquals("Order", info.getName());
		assertFalse(info.hadParseError());
		// lines count from 1, columns from 0: "static" at 25:4, "ship" at 25:16, "{" at 25:48
		ClassLoader loader = order.getClassLoader();
		// The varargs parameter Item... is an Item array, named by its binary name [LItem; and
		// loaded through the same loader so that the method lookup matches.
		List<Selection> ship = info.getSigLoc(order.getDeclaredMethod("ship", loader.loadClass("Customer"), Class.forName("[LItem;", false, loader)));
		// Each selection prints as line:column+length.
		assertEquals("[25:4+6, 25:16+4, 25:48+1]", ship.toString());
		// As the list shows, a signature's selections are its first modifier (or its type when it
		// has none, as for spare), its name, and then the opening brace or the throws keyword;
		// final and static after the first modifier are not selected.
		assertEquals(List.of("Order=public Order {", "add=public add throws", "add=public add {", "count=private count",
				"extras=private extras", "first=private first", "items=protected items", "ship=static ship {",
				"spare=Item spare", "totals=public totals"), sigs(order, info, ORDER));
		// Object.toString is not declared in Order's source, so it has no place.
		assertNull(info.getSigLoc(Object.class.getMethod("toString")));
		Host.run(frame::close);
	}

	@Test
	void associationRulesTakeMultiplicityStrongnessAndParametersOfNewTypes() {
		String shop = "import java.util.*;\nclass Shop {\n    final Item[] fixed = new Item[2];\n    Item[] loose = {};\n"
				+ "    Map<String, Item> byName;\n    Optional<Item> maybe;\n    List<String> names;\n    Set<?> any;\n    int[] ids;\n"
				+ "    Customer a, b;\n    static class Till {}\n    Item[] shelf = new Item[SIZE];\n    Item[] bins = new Item[0x10];\n"
				+ "    java.util.Date opened;\n    Runnable job = new Runnable() { int n; public void run() {} };\n    void pay(Customer c, Item i, Clerk k, int n) {}\n}\n";
		ASTClassInfo info = (ASTClassInfo) ASTInfoParser.parse(new StringReader(shop), new StringReader(shop), null, null);
		assertFalse(info.hadParseError());
		// Against Shop: final with new Item[2] gives 2 and strongness 2; {} and new Item[SIZE]
		// give *, while 0x10 is read as 16. Map, List and Optional link to their last type
		// argument, with * for collections and 1 for Optional. Set<?>, int[] and the nested Till
		// give nothing, and of Customer a, b only a appears. The qualified Date keeps its full
		// name, the anonymous class's field n adds nothing, and of pay's parameters only Clerk,
		// whose type no field has, appears.
		assertEquals(List.of("Shop>Item fixed 2 2", "Shop>Item loose * 1", "Shop>Item byName * 1", "Shop>Item maybe 1 1",
				"Shop>String names * 1", "Shop>Customer a 1 1", "Shop>Item shelf * 1", "Shop>Item bins 16 1",
				"Shop>java.util.Date opened 1 1", "Shop>Runnable job 1 1", "Shop>Clerk k  0"), associations(info.collector().getAssociations()));
		// the mirror of Shop>Item starts at the class Item, not at the last type of Item's unit
		ASTParser parser = ASTParser.newParser(AST.JLS8);
		parser.setSource("class Item {\n    class Part {}\n}\nclass Extra {}\n".toCharArray());
		// Item's unit is parsed on its own and holds a nested Part and a later Extra, so picking
		// either one would show up in the next check.
		AssociationInfo back = AssociationInfo.mirrorCopy(info.collector().getAssociations()[0], (CompilationUnit) parser.createAST(null));
		assertEquals("Item", ((TypeDeclaration) back.fClsNode).getName().getIdentifier());
		String broken = "class Broken { int x = ; }";
		// A syntax error still gives a ClassInfo flagged by hadParseError, while empty text gives
		// null instead.
		assertTrue(ASTInfoParser.parse(new StringReader(broken), new StringReader(broken), null, null).hadParseError());
		assertNull(ASTInfoParser.parse(new StringReader(""), new StringReader(""), null, null));
	}

	@Test
	void aReflectedMemberWhoseSignatureChangedInTheSourceHasNoPlace() throws Exception {
		// Loaded with a plain URLClassLoader, outside any project, so the compiled class can be
		// compared with a source that no longer matches it.
		Class<?> order = new java.net.URLClassLoader(new java.net.URL[] { compiled().toURI().toURL() }).loadClass("Order");
		// Four edits: count's type, the one-argument add's return type, ship's first parameter and
		// the constructor's second parameter. Each edited member gets null, so field types, return
		// types and parameter types all take part in matching, while the untouched add keeps its
		// place.
		String changed = ORDER.replace("int count", "long count").replace("int add(Item item)", "long add(Item item)")
				.replace("ship(Customer to", "ship(Item to").replace("Item first)", "Item[] first)");
		MemberClassInfo info = (MemberClassInfo) MemberSourceInfoParser.parse(new StringReader(changed), null, "");
		assertEquals(List.of("Order=null", "add=null", "add=public add throws", "count=null", "extras=private extras",
				"first=private first", "items=protected items", "ship=null", "spare=Item spare", "totals=public totals"),
				sigs(order, info, changed));
		// A broken parameter list gives a result flagged as a parse error rather than an
		// exception.
		assertTrue(MemberSourceInfoParser.parse(new StringReader("class Broken { void m( }"), null, "").hadParseError());
	}
}
