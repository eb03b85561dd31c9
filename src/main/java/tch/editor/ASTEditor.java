/*
 * Extends the BlueJ Moe editor with lazily built, cached views of its own text: a JFace Document
 * that reads and writes the live editor text, a JDT CompilationUnit and AST parsed from that text
 * with binding resolution, and an ASTInfoCollector. setEnvironment must be called before parser()
 * or cu(), or parsing throws. Renaming and every insert, remove or change event drop the cached
 * views, so the next access builds them again from the current text.
 */
package tch.editor;

import bluej.editor.moe.MoeEditor;
import bluej.editor.moe.MoeEditorParameters;

import java.io.IOException;

import javax.swing.event.DocumentEvent;
import javax.swing.text.BadLocationException;

import org.eclipse.jdt.core.dom.AST;
import org.eclipse.jdt.core.dom.ASTParser;
import org.eclipse.jdt.core.dom.CompilationUnit;
import org.eclipse.jface.text.DefaultLineTracker;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.ITextStore;

import tch.parser.symtab.ASTInfoCollector;

/**
 * Editor that lazily builds a JFace document, a JDT compilation unit, its AST and an
 * ASTInfoCollector from its own text. The caches are cleared by changeName and by every insert,
 * remove and change of the text.
 */
public class ASTEditor extends MoeEditor {

	public ASTEditor(MoeEditorParameters parameters) {
		super(parameters);
	}
	
	@Override
	public void changeName(String title, String filename, String docFilename){
		super.changeName(title, filename, docFilename);
		// Kept so the unit name passed to the parser follows the rename; setupDone is left
		// unchanged.
		this.filename = filename;
		System.err.println("filename changed.");
		invalidateAST();
	}
	
	/**
	 * The private constructor runs Document's own setup, and the public one then swaps in the
	 * given store and a fresh tracker, so the document works on the editor text instead of a copy.
	 */
	class RandomAccessDocument extends Document{

		private RandomAccessDocument(){
			super();
		}
		
		public RandomAccessDocument(ITextStore textStore) {
			this();
			setTextStore(textStore);
			setLineTracker(new DefaultLineTracker());
			// The tracker must be seeded with the whole current text, read through the store, or
			// line queries on the document would see no lines.
			getTracker().set(getStore().get(0, getStore().getLength()));
			// Runs AbstractDocument's remaining setup once store and tracker are in place.
			completeInitialization();
		}
	}
	
	/**
	 * Reads go straight to the editor's source pane, and each write also saves the editor to disk,
	 * where a failed save is only logged.
	 */
	class TextStoreAdapter implements ITextStore{
		
		@Override
		public char get(int offset) {
			// A bad offset makes get(offset, 1) return an empty string, so charAt(0) then throws
			// StringIndexOutOfBoundsException.
			return get(offset, 1).charAt(0);
		}

		@Override
		public String get(int offset, int length) {
			try {
				return ed.getSourcePane().getText(offset, length);
			} catch (BadLocationException e) {
				e.printStackTrace();
			}
			return "";
		}

		@Override
		public int getLength() {
			return ed.getTextLength();
		}

		@Override
		public void replace(int offset, int length, String text) {
			
			try {
				// A replace is done as a remove followed by an insert at the same offset.
				ed.getSourceDocument().remove(offset, length);
				ed.getSourceDocument().insertString(offset, text, null);
			} catch (BadLocationException e) {
				e.printStackTrace();
			}
			try {
				ed.save();
			} catch (IOException e) {
				e.printStackTrace();
			}
			
		}

		@Override
		public void set(String text) {
			ed.getSourcePane().setText(text);
			try {
				ed.save();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		private MoeEditor ed;
		
		public TextStoreAdapter(ASTEditor astEditor) {
			this.ed = astEditor;
		}
	}
	
	public final ASTHighlightManager astHighlightManager = new ASTHighlightManager(this);
	
	private ITextStore ts;
	/**
	 * Created once; invalidateAST does not clear it, so it lasts as long as the editor.
	 */
	private ITextStore iTextStore(){
		if (ts == null) ts = new TextStoreAdapter(this);
		return ts;
	}
	private Document doc;
	public Document document(){
		// Rebuilt after each invalidation, taking a fresh line count from the current text.
		if (doc == null) doc = new RandomAccessDocument(iTextStore());
		return doc;
	}
	
	private ASTInfoCollector ct;
	private CompilationUnit cu;
	private AST ast;
	/**
	 * Becomes true only in setEnvironment and is never reset.
	 */
	private boolean setupDone = false;
	private String workspace;
	private String filename;
	private String[] classpath;
	
	public void setEnvironment(String[] classpath, String workspace, String filename){
		this.workspace = workspace;
		this.filename = filename;
		this.classpath = classpath;
		setupDone = true;
	}
	
	/**
	 * Returns an ASTParser capable of parsing this compilation unit.
	 */
	public ASTParser parser(){
		ASTParser parser = ASTParser.newParser(AST.JLS8);
		// The source is a snapshot of the text when the call is made, so later edits are not seen
		// by this parser.
		parser.setSource(document().get().toCharArray());
		parser.setKind(ASTParser.K_COMPILATION_UNIT);
                // The document is read before this check, so a missing environment still builds
                // the document before the exception.
                if(!setupDone){
                        throw new NullPointerException("ASTEditor construction is incompete. SetEnvironemnt(?) must be called.");
                }
                parser.setResolveBindings(true);
                parser.setBindingsRecovery(true);
                parser.setUnitName(filename);
		// Classpath entries, the workspace as the single source folder read as UTF-8, and the
		// running VM's boot classpath together let bindings resolve.
		parser.setEnvironment(classpath, new String[]{workspace}, new String[]{"UTF-8"}, true);
		return parser;
	}
	
	public final CompilationUnit cu(){
		// The cast holds because the parser kind is K_COMPILATION_UNIT; null means no progress
		// monitor.
		if (cu == null) cu = (CompilationUnit) parser().createAST(null);
		return cu;
	}
	
	public AST ast(){
		if (ast == null) ast = cu().getAST();
		return ast;
	}
	
	public ASTInfoCollector collector(){
		if (ct == null) ct = ASTInfoCollector.parse(this);
		return ct;
	}
	
	/**
	 * Clears all four derived caches while keeping the text store adapter.
	 */
	private void invalidateAST(){
		cu = null;
		ast = null;
		doc = null;
		ct = null;
	}
	
	@Override
	public void insertUpdate(DocumentEvent e) {
		super.insertUpdate(e);
		invalidateAST();
	}
	
	@Override
	public void removeUpdate(DocumentEvent e) {
		super.removeUpdate(e);
		invalidateAST();
	}
	
	@Override
	public void changedUpdate(DocumentEvent e) {
		super.changedUpdate(e);
		invalidateAST();
	}
}
