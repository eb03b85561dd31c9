/* Stand-in for the host (a BlueJ build with the ralrorio hooks); not part of the extension. */
package bluej.parser;

import bluej.parser.entity.EntityResolver;
import bluej.parser.entity.JavaEntity;
import bluej.parser.lexer.LocatableToken;
import bluej.parser.nodes.FieldNode;
import bluej.parser.nodes.JavaParentNode;
import bluej.parser.symtab.ClassInfo;
import bluej.parser.symtab.Selection;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;
import java.util.Map;

import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.ToolFactory;
import org.eclipse.jdt.core.compiler.IProblem;
import org.eclipse.jdt.core.compiler.IScanner;
import org.eclipse.jdt.core.compiler.ITerminalSymbols;
import org.eclipse.jdt.core.compiler.InvalidInputException;
import org.eclipse.jdt.core.dom.AST;
import org.eclipse.jdt.core.dom.ASTParser;
import org.eclipse.jdt.core.dom.AbstractTypeDeclaration;
import org.eclipse.jdt.core.dom.ArrayType;
import org.eclipse.jdt.core.dom.BodyDeclaration;
import org.eclipse.jdt.core.dom.CompilationUnit;
import org.eclipse.jdt.core.dom.FieldDeclaration;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.Modifier;
import org.eclipse.jdt.core.dom.ParameterizedType;
import org.eclipse.jdt.core.dom.SingleVariableDeclaration;
import org.eclipse.jdt.core.dom.Type;
import org.eclipse.jdt.core.dom.TypeDeclaration;
import org.eclipse.jdt.core.dom.VariableDeclarationFragment;

/**
 * The host's parser of a class source. parseCU reads the text (parsed by JDT), makes the class
 * info, and walks the top-level class's fields, constructors and methods in source order, calling
 * the got... methods that subclasses extend. The reader is read only by parseCU.
 */
public class InfoParser {
    protected ClassInfo info;
    protected boolean hadError;
    protected String targetPkg;
    protected final Deque<JavaParentNode> scopeStack = new ArrayDeque<>();
    /** The first token of the declaration being walked. */
    protected LocatableToken pcuStmtBegin;
    protected final List<MethodDesc> methodDescs = new ArrayList<>();
    protected TokenStream tokenStream;
    private final Reader reader;
    private final EntityResolver resolver;
    private MethodDeclaration method;

    /** A method or constructor found: its name, return type (null for a constructor) and parameters. */
    public class MethodDesc {
        public String name;
        public JavaEntity returnType;
        public List<JavaEntity> paramTypes;
        /** The parameter names, separated by spaces. */
        public String paramNames;
        public String javadocText;
    }

    /** The tokens of the text, read one at a time; a token read can be put back. */
    public static class TokenStream {
        private final List<LocatableToken> tokens;
        private int next;

        TokenStream(List<LocatableToken> tokens) {
            this.tokens = tokens;
        }

        public LocatableToken nextToken() {
            return next < tokens.size() ? tokens.get(next++) : null;
        }

        public void pushBack(LocatableToken token) {
            if (next > 0 && tokens.get(next - 1) == token) next--;
            else tokens.add(next, token);
        }
    }

    public InfoParser(Reader r, EntityResolver resolver) {
        this.reader = r;
        this.resolver = resolver;
    }

    /** The host's own parse of a source file. */
    public static ClassInfo parse(File f, EntityResolver resolver) throws FileNotFoundException {
        FileInputStream in = new FileInputStream(f);
        try (Reader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            InfoParser p = new InfoParser(r, resolver);
            p.parseCU();
            if (p.info != null) {
                p.info.setParseError(p.hadError);
                p.resolveMethodTypes();
            }
            return p.info;
        } catch (IOException e) {
            return null;
        }
    }

    protected ClassInfo instantiateClassInfo() {
        return new ClassInfo();
    }

    public void parseCU() {
        StringBuilder b = new StringBuilder();
        try {
            for (int c; (c = reader.read()) != -1;) b.append((char) c);
        } catch (IOException e) {
            hadError = true;
        }
        String text = b.toString();
        // This stub parses the text with Eclipse JDT at the Java 8 level and walks only the first
        // top-level type, unlike BlueJ, whose InfoParser runs on BlueJ's own Java parser.
        ASTParser parser = ASTParser.newParser(AST.JLS8);
        parser.setKind(ASTParser.K_COMPILATION_UNIT);
        parser.setSource(text.toCharArray());
        Map<String, String> options = JavaCore.getOptions();
        JavaCore.setComplianceOptions(JavaCore.VERSION_1_8, options);
        parser.setCompilerOptions(options);
        CompilationUnit cu = (CompilationUnit) parser.createAST(null);
        hadError |= Arrays.stream(cu.getProblems()).anyMatch(IProblem::isError);
        List<LocatableToken> tokens = new ArrayList<>();
        IScanner scanner = ToolFactory.createScanner(false, false, false, JavaCore.VERSION_1_8);
        scanner.setSource(text.toCharArray());
        try {
            while (scanner.getNextToken() != ITerminalSymbols.TokenNameEOF) {
                int start = scanner.getCurrentTokenStartPosition();
                tokens.add(new LocatableToken(new String(scanner.getCurrentTokenSource()), start, cu.getLineNumber(start), cu.getColumnNumber(start)));
            }
        } catch (InvalidInputException e) {
            hadError = true;
        }
        tokenStream = new TokenStream(tokens);
        if (cu.types().isEmpty()) return;
        AbstractTypeDeclaration type = (AbstractTypeDeclaration) cu.types().get(0);
        // Only the name and the interface and abstract flags are set here, whereas BlueJ's
        // InfoParser also records the superclass, the implemented interfaces and the classes the
        // source uses.
        info = instantiateClassInfo();
        info.setName(type.getName().getIdentifier());
        info.setInterface(type instanceof TypeDeclaration && ((TypeDeclaration) type).isInterface());
        info.setAbstract(Modifier.isAbstract(type.getModifiers()));
        for (Object o : type.bodyDeclarations()) {
            BodyDeclaration decl = (BodyDeclaration) o;
            int begin = decl.getJavadoc() == null ? decl.getStartPosition()
                    : decl.getJavadoc().getStartPosition() + decl.getJavadoc().getLength();
            LocatableToken first = tokens.get(indexAt(tokens, begin));
            if (decl instanceof FieldDeclaration) {
                FieldDeclaration field = (FieldDeclaration) decl;
                for (Object f : field.fragments()) {
                    VariableDeclarationFragment fragment = (VariableDeclarationFragment) f;
                    scopeStack.push(new FieldNode(fragment.getName().getIdentifier(), entity(field.getType(), fragment.getExtraDimensions())));
                    gotField(first, tokens.get(indexAt(tokens, fragment.getName().getStartPosition())));
                    scopeStack.pop();
                }
            } else if (decl instanceof MethodDeclaration) {
                method = (MethodDeclaration) decl;
                pcuStmtBegin = first;
                int name = indexAt(tokens, method.getName().getStartPosition());
                LocatableToken hidden = method.getJavadoc() == null ? null : new LocatableToken(
                        text.substring(method.getStartPosition(), begin), method.getStartPosition(),
                        cu.getLineNumber(method.getStartPosition()), cu.getColumnNumber(method.getStartPosition()));
                if (method.isConstructor()) gotConstructorDecl(tokens.get(name), hidden);
                else gotMethodDeclaration(tokens.get(name), hidden);
                int close = name + 1;
                for (int depth = 0; close < tokens.size(); close++) {
                    String t = tokens.get(close).getText();
                    depth += t.equals("(") ? 1 : t.equals(")") ? -1 : 0;
                    if (depth == 0) break;
                }
                tokenStream.next = close + 1;
                if (close < tokens.size()) gotAllMethodParameters();
            }
        }
    }

    private static int indexAt(List<LocatableToken> tokens, int position) {
        int i = 0;
        while (i < tokens.size() - 1 && tokens.get(i).getPosition() < position) i++;
        return i;
    }

    /** The type as written, without type arguments or qualifier, with its array dimensions. */
    private static JavaEntity entity(Type type, int extraDimensions) {
        String dims = "[]".repeat(extraDimensions);
        if (type.isArrayType()) {
            dims += "[]".repeat(((ArrayType) type).getDimensions());
            type = ((ArrayType) type).getElementType();
        }
        if (type.isParameterizedType()) type = ((ParameterizedType) type).getType();
        String name = type.toString();
        return new JavaEntity(name.substring(name.lastIndexOf('.') + 1) + dims);
    }

    /** A field was found; its FieldNode is on top of scopeStack. */
    protected void gotField(LocatableToken first, LocatableToken idToken) {
    }

    /** A method was found; its description becomes the last of methodDescs. */
    protected void gotMethodDeclaration(LocatableToken token, LocatableToken hiddenToken) {
        methodDescs.add(describe(hiddenToken));
    }

    protected void gotConstructorDecl(LocatableToken token, LocatableToken hiddenToken) {
        methodDescs.add(describe(hiddenToken));
    }

    /** The parameter list of the last method found is over; the next token follows its ')'. */
    protected void gotAllMethodParameters() {
    }

    private MethodDesc describe(LocatableToken hiddenToken) {
        MethodDesc desc = new MethodDesc();
        desc.name = method.getName().getIdentifier();
        desc.returnType = method.isConstructor() ? null : entity(method.getReturnType2(), method.getExtraDimensions());
        desc.paramTypes = new ArrayList<>();
        List<String> names = new ArrayList<>();
        for (Object o : method.parameters()) {
            SingleVariableDeclaration p = (SingleVariableDeclaration) o;
            desc.paramTypes.add(entity(p.getType(), p.getExtraDimensions() + (p.isVarargs() ? 1 : 0)));
            names.add(p.getName().getIdentifier());
        }
        desc.paramNames = String.join(" ", names);
        desc.javadocText = hiddenToken != null ? hiddenToken.getText() : null;
        return desc;
    }

    protected LocatableToken nextToken() {
        return tokenStream.nextToken();
    }

    protected Selection getSelection(LocatableToken token) {
        return new Selection(token);
    }

    /** Resolves the types of the methods found to the classes they name. */
    protected void resolveMethodTypes() {
        if (resolver == null) return;
        for (MethodDesc desc : methodDescs) {
            if (desc.returnType != null) desc.returnType.resolve(resolver);
            for (JavaEntity p : desc.paramTypes) p.resolve(resolver);
        }
    }
}
