/*
 * Runs BlueJ's InfoParser over a source file and, from the parse callbacks, records where each
 * field and each method or constructor signature sits in the source, passing them to a
 * MemberClassInfo. A field's two selections are its first token and its name. A signature is built
 * over two callbacks: the declaration callback starts a list with the statement's first token and
 * the name token, and gotAllMethodParameters appends the token after the parameter list and
 * reports the method. This relies on the parser firing a declaration before its parameters finish.
 */
package tch.parser;

import bluej.parser.InfoParser;
import bluej.parser.entity.EntityResolver;
import bluej.parser.entity.PackageResolver;
import bluej.parser.lexer.LocatableToken;
import bluej.parser.nodes.FieldNode;
import bluej.parser.nodes.JavaParentNode;
import bluej.parser.symtab.ClassInfo;
import bluej.parser.symtab.Selection;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import tch.parser.symtab.MemberClassInfo;

public class MemberSourceInfoParser extends InfoParser{
	
	/**
	 * Shared between the callbacks and replaced at each method or constructor declaration, so a
	 * list already handed out is not changed later.
	 */
	private LinkedList<Selection> methodSelections;
	
	public MemberSourceInfoParser(Reader r, EntityResolver resolver) {
		super(r, resolver);
	}
	
	/**
	 * Extension of MethodDesc which holds the signature location
	 */
	protected class LocatableMethodDesc extends MethodDesc {
	    protected LinkedList<Selection> sigLoc;
	    
	    /**
	     * Copies only name, return type, parameter types and names and javadoc; the signature
	     * location is set separately.
	     */
	    public LocatableMethodDesc(MethodDesc source) {
	        name = source.name;
	        returnType = source.returnType;
	        paramTypes = source.paramTypes;
	        paramNames = source.paramNames;
	        javadocText = source.javadocText;
	    }

		public void setSignatureLocation(LinkedList<Selection> location) {
			this.sigLoc =  location;
		}
	}
	
	/**
	 * The cast expects info to be the MemberClassInfo that instantiateClassInfo returns.
	 */
	protected void newMethodFound(LocatableMethodDesc m) {
		((MemberClassInfo) info).addMethod(m.name, m.returnType, m.paramNames, m.paramTypes, m.sigLoc);
	}
	
	/**
	 * Register a field found during parsing, together with its signature location.
	 */
	protected void newFieldFound(FieldNode f, List<Selection> sigLoc){
		((MemberClassInfo) info).addField(f.getName(), f.getFieldType(), sigLoc);
	}
	
	public static ClassInfo parse(File f, bluej.pkgmgr.Package pkg)
			throws FileNotFoundException {
		
				// Reads with the project charset, resolving names within the package, and closes
				// the stream once parse returns, ignoring close errors.
				FileInputStream fis = new FileInputStream(f);
				EntityResolver resolver = 
					new PackageResolver(pkg.getProject().getEntityResolver(), pkg.getQualifiedName());
				
				Reader reader = new InputStreamReader(fis, pkg.getProject().getProjectCharset());
				reader = new BufferedReader(reader);
				
				ClassInfo info = parse(
						reader,
						resolver, pkg.getQualifiedName());
				
				try{
					fis.close();
				} catch(IOException e){}
				return info;
			}

			public static ClassInfo parse(Reader r, EntityResolver resolver, String targetPkg)
			{
				MemberSourceInfoParser p = new MemberSourceInfoParser(r,resolver);
				p.targetPkg = targetPkg;
				p.parseCU();

				// Null means no class was found; otherwise the parse-error flag is copied and
				// method types are resolved first.
				if (p.info != null) {
					p.info.setParseError(p.hadError);
					p.resolveMethodTypes();

					return p.info;
				}
				else {
					return null;
				}
			}
			
			@Override
			protected void gotConstructorDecl(LocatableToken token,
					LocatableToken hiddenToken) {
				super.gotConstructorDecl(token, hiddenToken);
				
				// pcuStmtBegin is the first token of the current declaration statement, such as a
				// modifier.
				Selection startSelection = getSelection(pcuStmtBegin);
				methodSelections = new LinkedList<Selection>();
				methodSelections.add(startSelection);
				methodSelections.add(getSelection(token));
			}
			
			@Override
			protected void gotField(LocatableToken first, LocatableToken idToken) {
				super.gotField(first, idToken);
				
				// super.gotField is expected to have pushed the FieldNode onto the scope stack;
				// the assert runs only with assertions on.
				JavaParentNode last = scopeStack.peek();
				assert(last instanceof FieldNode);
				FieldNode lField = (FieldNode) last;
				
				List<Selection> selections = new ArrayList<Selection>();
				
				selections.add(getSelection(first));
				selections.add(getSelection(idToken));
				
				newFieldFound(lField, selections);
			}

			@Override
			protected void gotMethodDeclaration(LocatableToken token,
					LocatableToken hiddenToken) {
				super.gotMethodDeclaration(token, hiddenToken);
				
				// selections for the signature
				Selection startSelection = getSelection(pcuStmtBegin);
				methodSelections = new LinkedList<Selection>();
				methodSelections.add(startSelection);
				methodSelections.add(getSelection(token));
			}
			
			@Override
			protected void gotAllMethodParameters() {
				super.gotAllMethodParameters();
				
		        // peek at the token after the parameter list to close the signature selection
		        LocatableToken token = nextToken();
				methodSelections.add(getSelection(token));
		        tokenStream.pushBack(token);
				
		        // After the super call, the method just parsed is the last entry of methodDescs.
		        LocatableMethodDesc justFinished = new LocatableMethodDesc(methodDescs.get(methodDescs.size()-1));
		        justFinished.setSignatureLocation(methodSelections);
		        
				newMethodFound(justFinished);
			}
			
			protected ClassInfo instantiateClassInfo()
			{
				return new MemberClassInfo();
			}
}
