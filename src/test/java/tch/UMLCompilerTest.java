/*
 * Checks UMLCompiler on one member at a time. Each member is parsed with JDT inside a class C,
 * then handed with a UML signature to the parse method for its kind. The result is written back
 * through ASTRewrite, and the member's text is compared after the spacing is normalized. The cases
 * cover the name, types and parameters each kind takes, visibility replaced in place, what the
 * signature leaves untouched, and signatures that must throw UMLSyntaxErrorException.
 */
package tch;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.eclipse.jdt.core.dom.AST;
import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.ASTParser;
import org.eclipse.jdt.core.dom.CompilationUnit;
import org.eclipse.jdt.core.dom.FieldDeclaration;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.TypeDeclaration;
import org.eclipse.jdt.core.dom.rewrite.ASTRewrite;
import org.eclipse.jface.text.Document;
import org.junit.jupiter.api.Test;

/**
 * Each test edits the single member of a class C with a UML signature, as the double-click
 * dialog does, and checks the rewritten member with spaces kept only between words.
 */
class UMLCompilerTest {

	/**
	 * The member is the only body declaration of C, so the first one in the list is always it.
	 */
	private static String edit(String member, String uml) throws Exception {
		Document doc = new Document("class C {\n" + member + "\n}");
		ASTParser parser = ASTParser.newParser(AST.JLS8);
		parser.setSource(doc.get().toCharArray());
		CompilationUnit cu = (CompilationUnit) parser.createAST(null);
		AST ast = cu.getAST();
		ASTNode old = (ASTNode) ((TypeDeclaration) cu.types().get(0)).bodyDeclarations().get(0);
		ASTNode node;
		// Constructors are MethodDeclarations too, so isConstructor picks parseConstructor over
		// parseMethod.
		if (old instanceof FieldDeclaration) {
			node = UMLCompiler.parseField(uml, old, ast);
		} else if (((MethodDeclaration) old).isConstructor()) {
			node = UMLCompiler.parseConstructor(uml, old, ast);
		} else {
			node = UMLCompiler.parseMethod(uml, old, ast);
		}
		// The rewrite replaces only the old node's text in the document, so the class around it
		// keeps its own source.
		ASTRewrite rw = ASTRewrite.create(ast);
		rw.replace(old, node, null);
		rw.rewriteAST(doc, null).apply(doc);
		// Runs of whitespace become one space, then spaces around any character that is neither a
		// word character nor a space are removed. For example "Map<String, List<Item>> b" becomes
		// "Map<String,List<Item>>b".
		String s = doc.get().replaceAll("\\s+", " ").replaceAll(" ?([^\\w ]) ?", "$1");
		// After normalizing, "class C {\n" has become "class C{" and the closing brace is a lone
		// "}", so cutting both leaves the member alone.
		return s.substring("class C{".length(), s.length() - "}".length());
	}

	@Test
	void eachKindTakesNameTypesAndParameters() throws Exception {
		// The initializer "= 0" survives the rename and the type change. The method body keeps x
		// and y even though the parameters are now a and b, because only the signature is
		// replaced.
		assertEquals("public long total=0;", edit("private int count = 0;", "+total : long"));
		assertEquals("public long sum(int a,Map<String,List<Item>>b){return x+y;}",
				edit("public int add(int x, int y) { return x + y; }", "+sum(a: int, b: Map<String, List<Item>>) : long"));
		assertEquals("private void reset(){}", edit("private int reset() { }", "-reset() : void"));
		// The trailing space is allowed because the text after ')' is trimmed. public is added
		// where the constructor had no visibility.
		assertEquals("public C(long id){this.id=id;}", edit("C(int id) { this.id = id; }", "+C(id: long) "));
	}

	@Test
	void visibilityReplacesTheOldOneInPlace() throws Exception {
		// The new keyword takes the old one's place after static. A signature with no symbol only
		// removes the visibility.
		assertEquals("static private int a;", edit("static public int a;", "-a : int"));
		assertEquals("int a;", edit("public int a;", "a : int"));
		// With no old visibility, protected goes after the leading annotations and before static.
		assertEquals("@Deprecated protected static int a;", edit("@Deprecated static int a;", "#a : int"));
	}

	@Test
	void keepsWhatTheTextDoesNotShow() throws Exception {
		// The javadoc, annotation, other modifiers, both initializers and the second fragment b
		// stay as they were. Only the first fragment is renamed, and the new type applies to both
		// fragments.
		assertEquals("/***Doc.*/@Deprecated public static final long c=1,b=2;",
				edit("/** Doc. */ @Deprecated static final int a = 1, b = 2;", "+c : long"));
		// The fragment's extra "[]" is dropped and carried by the type instead.
		assertEquals("int[]a;", edit("int a[];", "a : int[]"));
		// The type parameter, throws clause and body are kept, and the body still returns x.
		assertEquals("@Override public synchronized<T>T fetch(T y)throws IOException{return x;}",
				edit("@Override protected synchronized <T> T get(T x) throws IOException { return x; }", "+fetch(y: T) : T"));
	}

	@Test
	void rejectsWhatIsNotASignature() {
		String[][] bad = {
				{ "int a;", "+1a : int" }, // not an identifier
				{ "int a;", "+class : int" }, // keyword
				{ "int a;", "+a" }, // field without type
				{ "int a;", "+a : " }, // empty type
				{ "void m() {}", "+m(x int) : void" }, // parameter without type
				{ "void m() {}", "+m(x: int : void" }, // unbalanced parentheses
				{ "void m() {}", "+m x: int) : void" },
				{ "C() {}", "+C() : void" }, // constructor with return type
				{ "void m() {}", "+m()" }, // method without return type
				{ "int a;", "+a : List<" }, // unparsable type or trailing text
				{ "int a;", "+a : static int" }, // modifier in the type
				{ "int a;", "+a : void" }, // void only as a return type
				{ "void m() {}", "+m() : void[]" },
		};
		for (String[] b : bad) {
			// The third argument names the offending signature if the assertion fails.
			assertThrows(UMLSyntaxErrorException.class, () -> edit(b[0], b[1]), b[1]);
		}
	}

}
