package tch;

import java.util.List;
import java.util.Map;

import javax.lang.model.SourceVersion;

import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.dom.AST;
import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.ASTParser;
import org.eclipse.jdt.core.dom.ArrayType;
import org.eclipse.jdt.core.dom.BodyDeclaration;
import org.eclipse.jdt.core.dom.CompilationUnit;
import org.eclipse.jdt.core.dom.FieldDeclaration;
import org.eclipse.jdt.core.dom.IExtendedModifier;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.Modifier;
import org.eclipse.jdt.core.dom.Modifier.ModifierKeyword;
import org.eclipse.jdt.core.dom.SimpleName;
import org.eclipse.jdt.core.dom.SingleVariableDeclaration;
import org.eclipse.jdt.core.dom.Type;
import org.eclipse.jdt.core.dom.TypeDeclaration;
import org.eclipse.jdt.core.dom.VariableDeclarationFragment;

/**
 * Turns an edited UML signature back into a declaration. Each result is a copy of the old node
 * made in the given AST, with the visibility, name, types and parameters taken from the text.
 * Everything the text does not show (other modifiers, annotations, javadoc, initializer, body,
 * throws, type parameters, other fragments) stays as it was.
 */
public class UMLCompiler {

	/** Visibility symbols, in the order of VISIBILITIES. */
	private static final String SYMBOLS = "+-#";
	private static final ModifierKeyword[] VISIBILITIES = {
			ModifierKeyword.PUBLIC_KEYWORD, ModifierKeyword.PRIVATE_KEYWORD, ModifierKeyword.PROTECTED_KEYWORD };

	/**
	 * Parses "[vis]name : Type". Only the first fragment is renamed, and its extra dimensions are
	 * dropped because the painter shows them as part of the type.
	 */
	public static ASTNode parseField(String signature, ASTNode oldNode, AST ast) throws UMLSyntaxErrorException {
		FieldDeclaration field = (FieldDeclaration) ASTNode.copySubtree(ast, oldNode);
		SingleVariableDeclaration var = variable(visibility(signature, field), ast);
		VariableDeclarationFragment frag = (VariableDeclarationFragment) field.fragments().get(0);
		frag.setName((SimpleName) ASTNode.copySubtree(ast, var.getName()));
		frag.extraDimensions().clear();
		field.setType((Type) ASTNode.copySubtree(ast, var.getType()));
		return field;
	}

	/**
	 * Parses "[vis]name(p: T, q: U) : R".
	 */
	public static ASTNode parseMethod(String signature, ASTNode oldNode, AST ast) throws UMLSyntaxErrorException {
		return parseExecutable(signature, oldNode, ast, false);
	}

	/**
	 * Parses "[vis]Name(p: T, q: U)", which must not end with a return type.
	 */
	public static ASTNode parseConstructor(String signature, ASTNode oldNode, AST ast) throws UMLSyntaxErrorException {
		return parseExecutable(signature, oldNode, ast, true);
	}

	@SuppressWarnings("unchecked")
	private static MethodDeclaration parseExecutable(String signature, ASTNode oldNode, AST ast, boolean constructor)
			throws UMLSyntaxErrorException {
		MethodDeclaration method = (MethodDeclaration) ASTNode.copySubtree(ast, oldNode);
		String s = visibility(signature, method);
		// Any other parenthesis is left in a name, type or return type, where it fails later.
		int open = s.indexOf('('), close = s.indexOf(')');
		if (open < 0 || close < open)
			throw new UMLSyntaxErrorException("Unbalanced parentheses: " + signature);
		method.setName(ast.newSimpleName(identifier(s.substring(0, open))));
		method.parameters().clear();
		// Parameters are split at commas outside <...>, so "m: Map<K, V>" stays one parameter.
		String params = s.substring(open + 1, close);
		int depth = 0, start = 0;
		for (int i = 0; !params.isBlank() && i <= params.length(); i++) {
			char c = i < params.length() ? params.charAt(i) : ',';
			depth += c == '<' ? 1 : c == '>' ? -1 : 0;
			if (c == ',' && depth == 0) {
				method.parameters().add(variable(params.substring(start, i), ast));
				start = i + 1;
			}
		}
		String rest = s.substring(close + 1).trim();
		if (constructor) {
			if (!rest.isEmpty())
				throw new UMLSyntaxErrorException("A constructor has no return type: " + signature);
		} else {
			if (!rest.startsWith(":"))
				throw new UMLSyntaxErrorException("Missing return type: " + signature);
			method.setReturnType2(parseType(rest.substring(1), ast, true));
		}
		return method;
	}

	/**
	 * Replaces the visibility modifier of decl with the one the signature starts with, at the
	 * same place, or after the leading annotations when decl had none.
	 * @return the rest of the signature, trimmed
	 */
	@SuppressWarnings("unchecked")
	private static String visibility(String signature, BodyDeclaration decl) {
		String s = signature.trim();
		List<IExtendedModifier> mods = decl.modifiers();
		int at = 0;
		while (at < mods.size() && mods.get(at).isAnnotation())
			at++;
		for (int i = 0; i < mods.size(); i++) {
			if (mods.get(i) instanceof Modifier m && (m.isPublic() || m.isPrivate() || m.isProtected())) {
				mods.remove(i);
				at = i;
				break;
			}
		}
		int v = s.isEmpty() ? -1 : SYMBOLS.indexOf(s.charAt(0));
		if (v < 0)
			return s;
		mods.add(at, decl.getAST().newModifier(VISIBILITIES[v]));
		return s.substring(1).trim();
	}

	/**
	 * Parses "name : Type" into a parameter.
	 */
	private static SingleVariableDeclaration variable(String text, AST ast) throws UMLSyntaxErrorException {
		int colon = text.indexOf(':');
		if (colon < 0)
			throw new UMLSyntaxErrorException("Missing ': Type': " + text);
		SingleVariableDeclaration var = ast.newSingleVariableDeclaration();
		var.setName(ast.newSimpleName(identifier(text.substring(0, colon))));
		var.setType(parseType(text.substring(colon + 1), ast, false));
		return var;
	}

	private static String identifier(String text) throws UMLSyntaxErrorException {
		String name = text.trim();
		if (!SourceVersion.isIdentifier(name) || SourceVersion.isKeyword(name))
			throw new UMLSyntaxErrorException("Not a Java identifier: " + name);
		return name;
	}

	/**
	 * Reads a type such as "Map<String, Item>" or "int[][]" by parsing "Type m();" with JDT, and
	 * copies it into ast. The text must be the type alone.
	 * @param returnType whether void is allowed
	 */
	private static Type parseType(String text, AST ast, boolean returnType) throws UMLSyntaxErrorException {
		ASTParser parser = ASTParser.newParser(AST.JLS8);
		Map<String, String> options = JavaCore.getOptions();
		JavaCore.setComplianceOptions(JavaCore.VERSION_1_8, options);
		parser.setCompilerOptions(options);
		parser.setKind(ASTParser.K_CLASS_BODY_DECLARATIONS);
		parser.setSource((text + " m();").toCharArray());
		ASTNode node = parser.createAST(null);
		if (((CompilationUnit) node.getRoot()).getProblems().length == 0 && node instanceof TypeDeclaration t
				&& t.bodyDeclarations().size() == 1 && t.bodyDeclarations().get(0) instanceof MethodDeclaration m
				&& m.modifiers().isEmpty() && m.typeParameters().isEmpty() && m.getReturnType2() != null) {
			Type type = m.getReturnType2();
			Type element = type instanceof ArrayType array ? array.getElementType() : type;
			if (!element.toString().equals("void") || (returnType && element == type))
				return (Type) ASTNode.copySubtree(ast, type);
		}
		throw new UMLSyntaxErrorException("Not a type: " + text);
	}

}
