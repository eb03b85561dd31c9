package tch.parser;

import bluej.parser.InfoParser;
import bluej.parser.entity.ClassLoaderResolver;
import bluej.parser.entity.EntityResolver;
import bluej.parser.entity.PackageResolver;
import bluej.parser.symtab.ClassInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URI;

import org.eclipse.jdt.core.dom.AST;
import org.eclipse.jdt.core.dom.ASTParser;
import org.eclipse.jdt.core.dom.CompilationUnit;

import tch.parser.symtab.ASTClassInfo;
import tch.parser.symtab.AssociationInfo;

/**
 * Parses each source twice: BlueJ's InfoParser reads one reader and JDT reads another. Each pass
 * consumes its reader to the end, so neither can share a stream.
 */
public class ASTInfoParser extends InfoParser {

	/**
	 * construct a new InfoParser to parse the class in a specified Reader
	 * @param r    the Reader which reads the class's source
	 */
	public ASTInfoParser(Reader r, EntityResolver resolver) {
		super(r ,resolver);
	}
	
	/**
	 * Parse the source in a specified file and return a manifest of the class
	 * defined in that source.
	 */
	public static ClassInfo parse(File f)
			throws FileNotFoundException {
		// The default resolver looks up classes through this class's own loader.
		return parse(f, new ClassLoaderResolver(ASTInfoParser.class.getClassLoader()));
	}
	
	public static ClassInfo parse(File f, EntityResolver resolver)
	throws FileNotFoundException {
		
		FileInputStream fis = new FileInputStream(f);
		FileInputStream fis2 = new FileInputStream(f);
		
		// This overload decodes with the platform default charset. The Package overload uses the
		// project charset.
		Reader reader2 = new InputStreamReader(fis2);
		reader2 = new BufferedReader(reader2);
		
		// The first reader feeds the JDT pass and the second feeds the BlueJ parser.
		ClassInfo info;
		try {
			info = parse(
					reader2,
					new BufferedReader(new InputStreamReader(fis)),
					resolver, null);
		} finally {
			try{
				fis.close();
				fis2.close();
			} catch(IOException e){}
		}
		
		return info;
	}
	
	public static ClassInfo parse(File f, bluej.pkgmgr.Package pkg)
	throws FileNotFoundException {
		FileInputStream fis = new FileInputStream(f);
		EntityResolver resolver = 
			new PackageResolver(pkg.getProject().getEntityResolver(), pkg.getQualifiedName());
		
		Reader reader = new InputStreamReader(fis, pkg.getProject().getProjectCharset());
		reader = new BufferedReader(reader);
		
		FileInputStream fis2 = new FileInputStream(f);
		Reader reader2 = new InputStreamReader(fis2, pkg.getProject().getProjectCharset());
		reader2 = new BufferedReader(reader2);
		
		ClassInfo info;
		try {
			info = parse(
					reader2,reader,
					resolver, pkg.getQualifiedName());
		} finally {
			try{
				fis.close();
				fis2.close();
			} catch(IOException e){}
		}
		return info;
	}

	public static ClassInfo parse(Reader source, Reader r, EntityResolver resolver, String targetPkg)
	{
		ASTInfoParser parser = new ASTInfoParser(r, resolver);
		
		parser.targetPkg = targetPkg;
		// parseAST casts info to ASTClassInfo and uses it, so it runs after parseCU and only when
		// parseCU found a class.
		parser.parseCU();
		if (parser.info != null) parser.parseAST(source);

		if (parser.info != null) {
			
			System.out.println("Parsed ASTInfo: " + parser.info.getName());
			
			parser.info.setParseError(parser.hadError);
			parser.resolveMethodTypes();

			return parser.info;
		}
		
		return null;
	}
	
	public static AssociationInfo[] parseAss(Class<?> cl, bluej.pkgmgr.Package pkg){
		
		// The path is the decoded code-source folder, then "/", then the class name with its dots as
		// folders, then ".java". For example, location /my%20p/ and class q.A give /my p/q/A.java.
		String clPackage = new File(URI.create(cl.getProtectionDomain().getCodeSource().getLocation().toString())).getPath();
		String clPath = clPackage + "/" + cl.getName().replace('.', '/') + ".java";
		
		ASTInfoParser parser;
		try{
			FileInputStream in = new FileInputStream(clPath);
			Reader reader = new InputStreamReader(in, pkg.getProject().getProjectCharset());
			
			// There is no resolver and parseCU never runs, so info is created here and only the
			// JDT pass fills the collector.
			parser = new ASTInfoParser(reader, null);
			parser.info = new ASTClassInfo();
			
			parser.parseAST(reader);
			
			try{in.close();} catch(IOException e){e.printStackTrace();}
			
		}catch(FileNotFoundException e){e.printStackTrace(); return new AssociationInfo[0];}
		
		return ((ASTClassInfo) parser.info).collector().getAssociations();
	}
	
	// reads the whole source, parses it with JDT and feeds the result to the collector
	protected void parseAST(Reader source){
		ASTClassInfo astInfo = (ASTClassInfo) info;
		
		StringBuilder b = new StringBuilder();
		
		int chr;
		try {
			// If a read fails, the text read so far is still parsed.
			while ((chr = source.read()) != -1){
				b.append((char)chr);
			}
		} catch (IOException e) {
			e.printStackTrace(System.err);
		}
		
		// No bindings or environment are set here, so the result is syntax only.
		ASTParser parser = ASTParser.newParser(AST.JLS8);
		parser.setSource(b.toString().toCharArray());
		parser.setKind(ASTParser.K_COMPILATION_UNIT);
		CompilationUnit cu = (CompilationUnit) parser.createAST(null);
		// Cleared first so that parsing the same info again does not add duplicate entries.
		astInfo.collector().clearASTInfo();
		cu.accept(astInfo.collector().getASTVisitor());
		astInfo.collector().calculateASTInfo();
	}
	
	protected ClassInfo instantiateClassInfo() {
		return new ASTClassInfo();
	}

}
