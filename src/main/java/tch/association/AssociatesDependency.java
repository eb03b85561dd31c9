/*
 * Models an association arrow between two classes of a BlueJ package diagram and keeps it in step
 * with the source code of both classes. Each arrow carries a direction, a strongness for each end,
 * multiplicities and roles. The popup menu's dialogs pass new values to the userChange methods.
 * Those methods find the matching AssociationInfo in a class editor's collector, record edits on a
 * JDT ASTRewrite through the source helpers, then save the editor and apply the edits to its
 * document. The from-class's info is found with indexOf(this), which works only because equals
 * accepts an AssociationInfo, and the to-class's counterpart is found with isMirror.
 */
package tch.association;

import bluej.Config;
import bluej.editor.Editor;
import bluej.extensions.BDependency;
import bluej.graph.GraphEditor;
import bluej.pkgmgr.Package;
import bluej.pkgmgr.dependency.UsesDependency;
import bluej.pkgmgr.target.ClassTarget;
import bluej.pkgmgr.target.DependentTarget;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

import org.eclipse.jdt.core.dom.AST;
import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.ASTVisitor;
import org.eclipse.jdt.core.dom.ArrayCreation;
import org.eclipse.jdt.core.dom.ArrayType;
import org.eclipse.jdt.core.dom.Block;
import org.eclipse.jdt.core.dom.BodyDeclaration;
import org.eclipse.jdt.core.dom.ClassInstanceCreation;
import org.eclipse.jdt.core.dom.FieldDeclaration;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.MethodInvocation;
import org.eclipse.jdt.core.dom.Modifier;
import org.eclipse.jdt.core.dom.SimpleName;
import org.eclipse.jdt.core.dom.SimpleType;
import org.eclipse.jdt.core.dom.SingleVariableDeclaration;
import org.eclipse.jdt.core.dom.TypeDeclaration;
import org.eclipse.jdt.core.dom.VariableDeclarationFragment;
import org.eclipse.jdt.core.dom.rewrite.ASTRewrite;
import org.eclipse.jdt.core.dom.rewrite.ListRewrite;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.text.edits.MalformedTreeException;
import org.eclipse.text.edits.TextEdit;

import tch.cls.MemberClassTarget;
import tch.editor.ASTEditor;
import tch.parser.symtab.ASTInfoCollector;
import tch.parser.symtab.AssociationInfo;
import tch.parser.symtab.InvocationInfo;

/**
 * An AssociatesDependency is derived from a Dependency. It represent a
 * relation title "associates"
 * 
 */
public class AssociatesDependency extends UsesDependency {

	public static int ARR_HORIZ_DIST = 15;
	public static int ARR_VERT_DIST = 20;

	/**
	 * These values double as the indexes of the DirectionAction combo options "---", "-->" and
	 * "<--", so they must stay 0, 1 and 2 in that order.
	 */
	public static final int DIRECTION_BI = 0;
	public static final int DIRECTION_FROM_TO = 1;
	public static final int DIRECTION_TO_FROM = 2;

	/**
	 * These match the TypeAction combo order Association, Aggregation, Composition, whose selected
	 * index is passed straight to userChangeStrongnessFrom.
	 */
	public static final int STRONGNESS_NONE = 0;
	public static final int STRONGNESS_AGGREGATION = 1;
	public static final int STRONGNESS_COMPOSITION = 2;

	/**
	 * Multiplicity texts as shown in the dialog. The userChange methods parse them to an int, and
	 * any non-numeric text such as "n", "*" or "" becomes -1.
	 */
	private String multiFrom;
	private String multiTo;

	/**
	 * roleTo takes part in equals and roleFrom in isMirror, so both must match the role strings
	 * held by the collectors' AssociationInfo entries or the lookups find nothing.
	 */
	private String roleFrom;
	private String roleTo;

	/**
	 * direction decides which sides sourceRemove edits and which dialog fields stay editable.
	 * strongnessFrom is compared by equals and strongnessTo by isMirror.
	 */
	private int direction;
	private int strongnessFrom;
	private int strongnessTo;

	/**
	 * Used to take the arrow off the diagram and to report file-save errors.
	 */
	private Package pkg;
	
	/**
	 * Only stored and returned, through setInvocations and getInvocations.
	 */
	private List<InvocationInfo> invocations;
	
	private boolean combined;

	/**
	 * Creates an associates dependency
	 * 
	 * @param pkg
	 *            The package this uses dependency lies in
	 * @param fromTarget
	 *            The class that depends on the other
	 * @param toTarget
	 *            The class getting depended upon
	 */
	public AssociatesDependency(Package pkg, DependentTarget fromTarget,
			DependentTarget toTarget) {
		// Roles and multiplicities start as empty strings rather than null, so the equals calls in
		// equals, isMirror and the userChange methods don't fail on a fresh arrow.
		super(pkg, fromTarget, toTarget);
		
		this.pkg = pkg;
		
		setMultiFrom("");
		setMultiTo("");

		setRoleFrom("");
		setRoleTo("");

		setDirection(DIRECTION_BI);
		setStrongnessFrom(STRONGNESS_NONE);
		setStrongnessTo(STRONGNESS_NONE);
		
		setCombined(false);
	}

	/**
	 * Passes null ends. Methods that use from or to, such as setHighlight, hashCode and remove,
	 * need the ends set before they run.
	 */
	public AssociatesDependency(Package pkg) {
		this(pkg, null, null);
	}

	/**
	 * Turning the highlight on marks, in the from-class editor, each non-empty source node of this
	 * arrow's own AssociationInfo, and, in the to-class editor, those of the first mirrored info.
	 * Turning it off clears the association highlights of both editors. The from-class target is
	 * notified first, whichever value is passed.
	 */
	public void setHighlight(boolean highlight) {
		((MemberClassTarget)from).notifyBeforeHighlight(this);
		
		// source-code CU
		Editor fEd = ((ClassTarget)from).getEditor();
		Editor tEd = ((ClassTarget)to).getEditor();
		ASTEditor fAstEd = (ASTEditor)fEd;
		ASTEditor tAstEd = (ASTEditor)tEd;
		if (highlight) {
			// from-collector
			ASTInfoCollector fCt = fAstEd.collector();
			int idx = fCt.associations().indexOf(this);
			// When the from-class collector holds no matching info, nothing is highlighted on
			// either side, not even the mirror.
			if (idx == -1) return;
			AssociationInfo fAi = fCt.associations().get(idx);
			
			for (ASTNode co : fAi.tCorrespondings) {
				int ln = co.getLength();
				// A zero-length node would give an empty range, so it is skipped.
				if (ln == 0) {
					continue;
				}
				int st = co.getStartPosition();
				
				fAstEd.astHighlightManager.addAssocHighlight(st, st+ln);
			}
			
			
			// to-collector
			AssociationInfo tAi = null;
			
			// Only the first info that isMirror accepts is used. Without one, only the from side
			// is highlighted.
			for (AssociationInfo ai : tAstEd.collector().associations()) {
				if (isMirror(ai)) {
					tAi = ai;
					break;
				}
			}
			
			if (tAi != null) {
				for (ASTNode co : tAi.tCorrespondings) {
					int ln = co.getLength();
					if (ln == 0) {
						continue;
					}
					int st = co.getStartPosition();
					
					tAstEd.astHighlightManager.addAssocHighlight(st, st+ln);
				}
			}
		} else {
			// remove association highlight
			fAstEd.astHighlightManager.removeAssocHighlight();
			tAstEd.astHighlightManager.removeAssocHighlight();
		}
	}
	
	/**
	 * Has two modes. Against another arrow, it adds checks of roleTo, direction and both
	 * strongness values to the superclass test. Against an AssociationInfo, it compares only the
	 * to-type base name, the to-role and the from-strongness, which is what lets indexOf(this) on
	 * a collector's associations find this arrow's entry. Any other type gives false.
	 */
	@Override
	public boolean equals(Object other) {
		if (other instanceof AssociatesDependency) {
			AssociatesDependency d = (AssociatesDependency)other;
			return super.equals(other)
					&& d.roleTo.equals(roleTo)
					&& d.direction == direction
					&& d.strongnessFrom == strongnessFrom
					&& d.strongnessTo == strongnessTo;
		} else if (other instanceof AssociationInfo) {
			AssociationInfo ai = (AssociationInfo)other;
			String oToType = ai.tTypeName;
			String oToRole = ai.tRole;
			int oFromStrong = ai.fStrongness;
			
			// Example: an arrow to class Engine with roleTo "engine" and strongnessFrom 1 equals
			// an info with tTypeName "Engine", tRole "engine" and fStrongness 1, whatever that
			// info's from-type is.
			String tToType = ((ClassTarget)to).getBaseName();
			String tToRole = roleTo;
			int tFromStrong = strongnessFrom;
			
			boolean sameToType = oToType.equals(tToType);
			boolean sameToRole = oToRole.equals(tToRole);
			boolean sameStrongness = oFromStrong == tFromStrong;
			
			return sameToType && sameToRole && sameStrongness;
		} else {
			return false;
		}
	}
	
	/**
	 * Tests whether an info describes this association as seen from the to-class. Its from-type
	 * must be this arrow's to-class, its to-type this arrow's from-class, its to-role this arrow's
	 * roleFrom, and its from-strongness this arrow's strongnessTo. Anything that isn't an
	 * AssociationInfo gives false.
	 */
	public boolean isMirror(Object other) {
		boolean mirror = false;
		if (other instanceof AssociationInfo) {
			AssociationInfo ai = (AssociationInfo)other;
			String oFromType = ai.fTypeName;
			String oToType = ai.tTypeName;
			String oToRole = ai.tRole;
			int oFromStrong = ai.fStrongness;

			String tFromType = ((ClassTarget)from).getBaseName();
			String tToType = ((ClassTarget)to).getBaseName();
			String tFromRole = roleFrom;
			int tToStrong = strongnessTo;
			
			// Example: for an arrow from Car to Engine with roleFrom "car", an info in Engine with
			// fTypeName "Engine", tTypeName "Car" and tRole "car", and with strongness equal to
			// strongnessTo, is the mirror.
			boolean mirrorToType = oToType.equals(tFromType);
			boolean mirrorFromType = oFromType.equals(tToType);
			boolean mirrorToRole = oToRole.equals(tFromRole);
			boolean mirrorStrongness = oFromStrong == tToStrong;
			
			mirror = mirrorToType && mirrorFromType && mirrorToRole && mirrorStrongness;
		}
		return mirror;
	}

	@Override
	public int hashCode() {
		// Swapping the ends negates the result. With to hashing to 12 and from to 5, the result is
		// 7, and the reversed arrow gives -7. Arrows that differ only in roles, direction or
		// strongness share a hash.
		return to.hashCode() - from.hashCode();
	}
	
	@Override
	public void setSelected(boolean selected) {
		// Selecting an arrow also highlights its source nodes in both editors, and deselecting
		// clears them, so setHighlight runs on every selection change.
		super.setSelected(selected);
		setHighlight(selected);
	}

	/**
	 * Used for the disabled "Ignored..." menu entry.
	 */
	private static final Font font_general = Config.getFont("bluej.font",
			"SansSerif", 11);
	
	/**
	 * Shows the pop-up menu of this arrow.
	 */
	public void popupMenu(int x, int y, GraphEditor graphEditor) {
		// Remove is always offered. A combined arrow gets only a disabled, gray "Ignored..." entry
		// in place of the editing actions. Otherwise the multiplicity item stays disabled while
		// neither end has a strongness.
		JPopupMenu menu = new JPopupMenu();
		menu.add(new RemoveAction());
		menu.addSeparator();
		
		if (!isCombined()) {
			menu.add(new TypeAction());
			menu.add(new RoleAction());
			JMenuItem iMulti = menu.add(new MultiplicityAction());
			if (strongnessFrom() == STRONGNESS_NONE
					&& strongnessTo() == STRONGNESS_NONE) {
				iMulti.setEnabled(false);
			}
		} else {
			JMenuItem menuItem = new JMenuItem();
			menuItem.setText("Ignored...");
			menuItem.setEnabled(false);
			menuItem.setFont(font_general);
			menuItem.setForeground(Color.gray);
			menu.add(menuItem);
		}
		
		menu.show(graphEditor, x, y);
	}

	@Override
	public void load(Properties props, String prefix) {
		super.load(props, prefix);
	}

	@Override
	public void save(Properties props, String prefix) {
		super.save(props, prefix);
		// Writing the type key after super.save means this value wins over any earlier entry under
		// prefix + ".type".
		props.put(prefix + ".type", "AssociatesDependency");
	}

	@Override
	public boolean contains(int x, int y) {
		return super.contains(x, y);
	}

	@Override
	public void remove() {
		// The from-class target gets the first chance to handle the removal. Only when it reports
		// it not handled are the association's source nodes deleted. The arrow is taken off the
		// package diagram in either case.
		MemberClassTarget observer = (MemberClassTarget)from;
		boolean handled = observer.notifyBeforeRemove(this);
		
		if (!handled) {
			// statements to actually remove
			
			// collectors
			ASTRewrite fRw = fRw();
			ASTRewrite tRw = tRw();
			
			// source-code edit
			Boolean[] changed = sourceRemove(fRw, tRw);
			// Nothing is saved or rewritten when neither side recorded a deletion.
			if (changed[0] || changed[1]) {
				sourceApplyChange(fRw, tRw, changed[0], changed[1]);
			}
		}

		// statements to remove arrow
		pkg.removeArrow(this);
	}

	/**
	 * Each call makes a fresh, empty rewriter on the to-class editor's current AST, so edits
	 * recorded on it are lost unless they are passed on to sourceApplyChange.
	 */
	public ASTRewrite tRw() {
		ClassTarget to = (ClassTarget)getTo();
		Editor tEd = to.getEditor();
		ASTEditor tAstEd = (ASTEditor)tEd;
		ASTRewrite tRw = ASTRewrite.create(tAstEd.ast());
		return tRw;
	}
	
	/**
	 * Same as tRw, but for the from-class editor.
	 */
	public ASTRewrite fRw() {
		ClassTarget from = (ClassTarget)getFrom();
		Editor fEd = from.getEditor();
		ASTEditor fAstEd = (ASTEditor)fEd;
		ASTRewrite fRw = ASTRewrite.create(fAstEd.ast());
		return fRw;
	}
	
	/**
	 * Records deletions on the two rewriters without touching the documents, and returns which
	 * sides changed as {from, to}. Bidirectional removes the to-class nodes and then falls through
	 * to remove the from-class nodes as well. From-to removes only the from-class nodes, and
	 * to-from removes nothing.
	 */
	public Boolean[] sourceRemove(ASTRewrite fRw, ASTRewrite tRw) {
		ClassTarget from = (ClassTarget)getFrom();
		ClassTarget to = (ClassTarget)getTo();
		Editor fEd = from.getEditor();
		Editor tEd = to.getEditor();
		ASTEditor fAstEd = (ASTEditor)fEd;
		ASTEditor tAstEd = (ASTEditor)tEd;
		
		boolean fChanged = false;
		boolean tChanged = false;
		
		switch (direction) {
		case DIRECTION_BI:
			// in-mirror
			if (isCombined()) {
				// A combined arrow drops every to-class association whose to-type is the
				// from-class's identifier name, not just the mirror of this arrow.
				for (AssociationInfo ai : tAstEd.collector().associations()) {
					if (ai.tTypeName.equals(getFrom().getIdentifierName())) {
						for (ASTNode node : ai.tCorrespondings) {
							tChanged = true;
							tRw.remove(node, null);
						}
					}
				}
			} else {
				// mirror
				AssociationInfo tAi = null;
				for (AssociationInfo ai : tAstEd.collector().associations()) {
					if (isMirror(ai)) {
						tAi = ai;
						break;
					}
				}
				
				if (tAi != null) {
					for (ASTNode node : tAi.tCorrespondings) {
						tChanged = true;
						tRw.remove(node, null);
					}
				}
			}
			
		case DIRECTION_FROM_TO:
			// out
			int idx = fAstEd.collector().associations().indexOf(this);
			// When no from-side info is found, this only logs to standard error, so a
			// bidirectional removal still returns the to-side changes.
			if (idx == -1) {
				System.err.println(String.format("%s's association-info not found", toString()));
			} else {
				AssociationInfo ai = fAstEd.collector().associations().get(idx);
				
				for (ASTNode node : ai.tCorrespondings) {
					fChanged = true;
					fRw.remove(node, null);
				}
			}
			break;
			
		case DIRECTION_TO_FROM:
		default:
			// nothing
			break;
		}
		
		return new Boolean[] { fChanged, tChanged };
	}

	/**
	 * Saves each changed editor, then turns each rewriter into a TextEdit against that editor's
	 * document and applies it. A side whose flag is false is neither saved nor edited, so any
	 * edits recorded for it are dropped. A save failure shows the package's file-save error and
	 * stops both sides. A malformed tree or bad location while applying is printed, and any later
	 * apply in the same call is skipped.
	 */
	public void sourceApplyChange(ASTRewrite fRw, ASTRewrite tRw, boolean fChanged, boolean tChanged) {
		ClassTarget from = (ClassTarget)getFrom();
		ClassTarget to = (ClassTarget)getTo();
		Editor fEd = from.getEditor();
		Editor tEd = to.getEditor();
		ASTEditor fAstEd = (ASTEditor)fEd;
		ASTEditor tAstEd = (ASTEditor)tEd;
		
		try {
			if (fChanged) fAstEd.save();
			if (tChanged) tAstEd.save();
			TextEdit fEdits = null;
			TextEdit tEdits = null;
			if (fChanged) fEdits = fRw.rewriteAST(fAstEd.document(), null);
			if (tChanged) tEdits = tRw.rewriteAST(tAstEd.document(), null);
			try {
				if (fChanged) fEdits.apply(fAstEd.document());
				if (tChanged) tEdits.apply(tAstEd.document());
			} catch (MalformedTreeException e) {
				e.printStackTrace();
			} catch (BadLocationException e) {
				e.printStackTrace();
			}
		} catch (IOException ioe) {
			pkg.showMessageWithText("generic-file-save-error", ioe.getLocalizedMessage());
		} catch (Exception e) {
			e.printStackTrace(System.err);
		}
	}

	public boolean isResizable() {
		return false;
	}

	public BDependency.Type getType() {
		return BDependency.Type.USES;
	}

	public String multiFrom() {
		return multiFrom;
	}

	public void setMultiFrom(String multiFrom) {
			this.multiFrom = multiFrom;
	}
	
	/**
	 * Applies the from-end multiplicity to the mirrored info in the to-class, since that class
	 * holds the field pointing back at the from-class. Without a mirror it throws
	 * NullPointerException before anything is saved.
	 */
	public void userChangeMultiFrom(final String multiFrom) {		
		if (!this.multiFrom.equals(multiFrom)) {
			ClassTarget to = (ClassTarget)getTo();
			Editor tEd = to.getEditor();
			ASTEditor tAstEd = (ASTEditor)tEd;
			ASTRewrite tRw = ASTRewrite.create(tAstEd.ast());
			
			AssociationInfo tAi = null;
			for (AssociationInfo ai : tAstEd.collector().associations()) {
				if (isMirror(ai)) {
					tAi = ai;
					break;
				}
			}
			
			if (tAi == null) throw new NullPointerException("AssociationInfo not found.");
			
			// Text that is not a whole number keeps -1, which sourceChangeInitializer treats as
			// "many, with no size".
			Integer intMultiFrom = -1;
			try {
				intMultiFrom = Integer.valueOf(multiFrom);
			} catch (NumberFormatException e) { }
			sourceChangeInitializer(tAi, tRw, intMultiFrom);
			
			try {
				tEd.save();
				TextEdit tEdits = tRw.rewriteAST(tAstEd.document(), null);
				try {
					tEdits.apply(tAstEd.document());
				} catch (MalformedTreeException e) {
					e.printStackTrace();
				} catch (BadLocationException e) {
					e.printStackTrace();
				}
			} catch (IOException ioe) {
				pkg.showMessageWithText("generic-file-save-error", ioe.getLocalizedMessage());
			} catch (Exception e) {
				e.printStackTrace(System.err);
			}
		}
	}
	
	public String multiTo() {
		return multiTo;
	}

	public void setMultiTo(String multiTo) {
			this.multiTo = multiTo;
	}
	
	/**
	 * Counterpart of userChangeMultiFrom. It works on this arrow's own info in the from-class,
	 * found through indexOf(this).
	 */
	public void userChangeMultiTo(final String multiTo) {
		if (!this.multiTo.equals(multiTo)) {
			ClassTarget from = (ClassTarget)getFrom();
			Editor fEd = from.getEditor();
			ASTEditor fAstEd = (ASTEditor)fEd;
			ASTRewrite fRw = ASTRewrite.create(fAstEd.ast());
			
			int fDx = fAstEd.collector().associations().indexOf(this);
			if (fDx == -1) throw new NullPointerException("AssociationInfo not found.");
			AssociationInfo fAi = fAstEd.collector().associations().get(fDx);
			
			// Example: "4" gives 4, while "n", "*" or an empty text keep -1.
			Integer intMultiTo = -1;
			try {
				intMultiTo = Integer.valueOf(multiTo);
			} catch (NumberFormatException e) { }
			sourceChangeInitializer(fAi, fRw, intMultiTo);
			
			try {
				fEd.save();
				TextEdit fEdits = fRw.rewriteAST(fAstEd.document(), null);
				try {
					fEdits.apply(fAstEd.document());
				} catch (MalformedTreeException e) {
					e.printStackTrace();
				} catch (BadLocationException e) {
					e.printStackTrace();
				}
			} catch (IOException ioe) {
				pkg.showMessageWithText("generic-file-save-error", ioe.getLocalizedMessage());
			} catch (Exception e) {
				e.printStackTrace(System.err);
			}
		}
	}

	public String roleFrom() {
		return roleFrom;
	}

	public void setRoleFrom(String roleFrom) {
		this.roleFrom = roleFrom;
	}
	
	/**
	 * Renames roleFrom's field, parameters and invocation receivers inside the to-class's mirrored
	 * info, then saves and applies the edit. An unchanged role does nothing.
	 */
	public void userChangeRoleFrom(final String roleFrom) {
		// An empty role is no name, so it leaves the role as it is.
		if (!this.roleFrom.equals(roleFrom) && !roleFrom.isEmpty()) {
			ClassTarget to = (ClassTarget)getTo();
			Editor tEd = to.getEditor();
			ASTEditor tAstEd = (ASTEditor)tEd;
			ASTRewrite tRw = ASTRewrite.create(tAstEd.ast());
			
			AssociationInfo tAi = null;
			for (AssociationInfo ai : tAstEd.collector().associations()) {
				if (isMirror(ai)) {
					tAi = ai;
					break;
				}
			}
			
			if (tAi == null) throw new NullPointerException("AssociationInfo not found.");
			
			// The old name is this.roleFrom, so only nodes that still carry the current role are
			// renamed.
			sourceChangeSimpleName(tAi, tRw, this.roleFrom, roleFrom);
			
			try {
				tEd.save();
				TextEdit tEdits = tRw.rewriteAST(tAstEd.document(), null);
				try {
					tEdits.apply(tAstEd.document());
				} catch (MalformedTreeException e) {
					e.printStackTrace();
				} catch (BadLocationException e) {
					e.printStackTrace();
				}
			} catch (IOException ioe) {
				pkg.showMessageWithText("generic-file-save-error", ioe.getLocalizedMessage());
			} catch (Exception e) {
				e.printStackTrace(System.err);
			}
		}
	}

	public String roleTo() {
		return roleTo;
	}

	public void setRoleTo(String roleTo) {
		this.roleTo = roleTo;
	}
	
	/**
	 * Renames roleTo's field, parameters and invocation receivers within this arrow's own info in
	 * the from-class. An unchanged or empty role is ignored.
	 */
	public void userChangeRoleTo(final String roleTo) {
		if (!this.roleTo.equals(roleTo) && !roleTo.isEmpty()) {
			ClassTarget from = (ClassTarget)getFrom();
			Editor fEd = from.getEditor();
			ASTEditor fAstEd = (ASTEditor)fEd;
			ASTRewrite fRw = ASTRewrite.create(fAstEd.ast());
			
			// indexOf(this) compares against roleTo, so this lookup must run while roleTo still
			// holds the old name.
			int fDx = fAstEd.collector().associations().indexOf(this);
			if (fDx == -1) throw new NullPointerException("AssociationInfo not found.");
			AssociationInfo fAi = fAstEd.collector().associations().get(fDx);
			
			sourceChangeSimpleName(fAi, fRw, this.roleTo, roleTo);
			
			try {
				fEd.save();
				TextEdit fEdits = fRw.rewriteAST(fAstEd.document(), null);
				try {
					fEdits.apply(fAstEd.document());
				} catch (MalformedTreeException e) {
					e.printStackTrace();
				} catch (BadLocationException e) {
					e.printStackTrace();
				}
			} catch (IOException ioe) {
				pkg.showMessageWithText("generic-file-save-error", ioe.getLocalizedMessage());
			} catch (Exception e) {
				e.printStackTrace(System.err);
			}
		}
	}

	public boolean isShowLabel() {
		return  ! isCombined();
	}

	public int direction() {
		return direction;
	}

	public void setDirection(int direction) {
			this.direction = direction;
	}
	
	/**
	 * Edits the source for a change from the direction in the field to the new one. The to-side
	 * info is a mirror copy of the from-side info, built for the to-class's compilation unit, so
	 * declarations and parameters added there point back at the from-class. Both editors are saved
	 * and rewritten afterwards, even when the chosen case recorded nothing.
	 */
	public void userChangeDirection(final int direction) {
		if (this.direction != direction) {
			ClassTarget from = (ClassTarget)getFrom();
			ClassTarget to = (ClassTarget)getTo();
			Editor fEd = from.getEditor();
			Editor tEd = to.getEditor();
			ASTEditor fAstEd = (ASTEditor)fEd;
			ASTEditor tAstEd = (ASTEditor)tEd;
			ASTRewrite fRw = ASTRewrite.create(fAstEd.ast());
			ASTRewrite tRw = ASTRewrite.create(tAstEd.ast());
			
			int fDx = fAstEd.collector().associations().indexOf(this);
			if (fDx == -1) throw new NullPointerException("AssociationInfo not found.");
			AssociationInfo fAi = fAstEd.collector().associations().get(fDx);
			
			AssociationInfo tAi = AssociationInfo.mirrorCopy(fAi, tAstEd.cu());
			
			switch (direction) {
			case DIRECTION_BI:
				// Going from one-way from-to to bidirectional adds the field and the method
				// parameter on the to-class side.
				if (this.direction == DIRECTION_FROM_TO) {
					// from-mirror
					sourceDeclaration(true, tAi, tRw);
					sourceMethodPara(true, tAi, tRw);
				} else if (this.direction == DIRECTION_TO_FROM) {
					// nothing
				}
				
				break;
			case DIRECTION_FROM_TO:
				if (this.direction == DIRECTION_BI) {
					// nothing
				} else if (this.direction == DIRECTION_TO_FROM) {
					// nothing
				}
				break;
			case DIRECTION_TO_FROM:
				// Switching to to-from strips the from-class field and parameters. Coming from
				// from-to, it also adds them on the to-class side.
				if (this.direction == DIRECTION_BI) {
					// mirror
					sourceDeclaration(false, fAi, fRw);
					sourceMethodPara(false, fAi, fRw);
				} else if (this.direction == DIRECTION_FROM_TO) {
					// out
					sourceDeclaration(false, fAi, fRw);
					sourceMethodPara(false, fAi, fRw);
					// in
					sourceDeclaration(true, tAi, tRw);
					sourceMethodPara(true, tAi, tRw);
				}
				break;
			default:
				break;
			}
			
			sourceApplyChange(fRw, tRw, true, true);
		}
	}

	public int strongnessFrom() {
		return strongnessFrom;
	}

	public void setStrongnessFrom(int strongnessFrom) {
			this.strongnessFrom = strongnessFrom;
	}

	public int strongnessTo() {
		return strongnessTo;
	}

	public void setStrongnessTo(int strongnessTo) {
			this.strongnessTo = strongnessTo;
	}
	
	/**
	 * When combined, the arrow shows no label and its menu offers no
	 * editing actions.
	 */
	public void setCombined(boolean combined) {
		this.combined = combined;
	}
	
	public boolean isCombined() {
		return combined;
	}

	/**
	 * Rewrites the from-class's source for the new strongness of this end. The info is found
	 * through indexOf(this), which compares strongnessFrom, so that field must still hold the old
	 * value at this point.
	 */
	public void userChangeStrongnessFrom(final int strongness) {
		if (strongnessFrom != strongness) {
			ClassTarget from = (ClassTarget)getFrom();
			Editor fEd = from.getEditor();
			ASTEditor fAstEd = (ASTEditor)fEd;
			ASTRewrite rewriter = ASTRewrite.create(fAstEd.ast());
			
			int idx = fAstEd.collector().associations().indexOf(this);
			if (idx == -1) throw new NullPointerException("AssociationInfo not found.");
			AssociationInfo ai = fAstEd.collector().associations().get(idx);
			
			sourceChangeStrongness(strongness, rewriter, ai);
			
			try {
				fEd.save();
				TextEdit edits = rewriter.rewriteAST(fAstEd.document(), null);
				try {
					edits.apply(fAstEd.document());
				} catch (MalformedTreeException e) {
					e.printStackTrace();
				} catch (BadLocationException e) {
					e.printStackTrace();
				}
			} catch (IOException ioe) {
				pkg.showMessageWithText("generic-file-save-error", ioe.getLocalizedMessage());
			} catch (Exception e) {
				e.printStackTrace(System.err);
			}
		}
	}
	
	/**
	 * Aggregation keeps a private, non-final field with no initializer. Composition keeps a
	 * private final field initialised with a new-expression. Any other value drops the field and
	 * passes the object as a method parameter instead, and both field cases remove that parameter.
	 */
	protected void sourceChangeStrongness(final int strongness,
			ASTRewrite rewriter, AssociationInfo ai) {
		switch (strongness) {
		case STRONGNESS_AGGREGATION:
			sourceDeclaration(true, ai, rewriter);
			sourceFinal(false, ai, rewriter);
			// sourceDeclaration(true) may just have given the field a new-expression initializer.
			// Aggregation removes it again here, which works because sourceInitialization reads
			// the rewritten fragment list.
			sourceInitialization(false, ai, rewriter);
			sourcePrivate(true, ai, rewriter);
			
			sourceMethodPara(false, ai, rewriter);
			break;
		case STRONGNESS_COMPOSITION:
			sourceDeclaration(true, ai, rewriter);
			sourceFinal(true, ai, rewriter);
			sourceInitialization(true, ai, rewriter);
			sourcePrivate(true, ai, rewriter);
			
			sourceMethodPara(false, ai, rewriter);
			break;
		default:
			sourceDeclaration(false, ai, rewriter);
			
			sourceMethodPara(true, ai, rewriter);
			break;
		}
	}

	
	/**
	 * Changes only the first field declaration among the info's nodes, and only its first
	 * fragment. A multiplicity other than 1 adds one array dimension to the name if it has none,
	 * and 1 removes one. Above 1, the initializer becomes an array creation of that size;
	 * otherwise it is cleared.
	 */
	private void sourceChangeInitializer(AssociationInfo ai, ASTRewrite rewriter, int multi) {
		boolean multiple = multi > 1;
		// var-decl
		for (ASTNode decl : ai.tCorrespondings) {
			switch(decl.getNodeType()) {
			case ASTNode.FIELD_DECLARATION:
				break;
				
			default:
				continue;
			}
			
			ListRewrite lrw = rewriter.getListRewrite(decl, FieldDeclaration.FRAGMENTS_PROPERTY);
			VariableDeclarationFragment c = (VariableDeclarationFragment)((FieldDeclaration)decl).fragments().get(0);
			VariableDeclarationFragment newC = (VariableDeclarationFragment)ASTNode.copySubtree(c.getAST(), c);
			
			// Example: for Engine engine, multi 3 gives Engine engine[] = new Engine[3]. Multi -1
			// gives Engine engine[] with no initializer, and multi 1 turns Engine engine[] back
			// into Engine engine.
			if (multi != 1
					&& newC.extraDimensions().size() == 0) {
				newC.extraDimensions().add(decl.getAST().newDimension());
			} else if (multi == 1
					&& newC.extraDimensions().size() > 0) {
				newC.extraDimensions().remove(0);
			}
			
			if (multiple) {
				ArrayCreation initializer = decl.getAST().newArrayCreation();
				// The array dimension sits on the fragment, so the declared type stays a
				// SimpleType. A field declared with any other kind of type makes this cast fail.
				String typeName = ((SimpleType)((FieldDeclaration)decl).getType()).getName().getFullyQualifiedName();
				ArrayType type = decl.getAST().newArrayType(decl.getAST().newSimpleType(decl.getAST().newName(typeName)));
				initializer.setType(type);
				initializer.dimensions().add(decl.getAST().newNumberLiteral(String.valueOf(multi)));
				newC.setInitializer(initializer);
				lrw.replace(c, newC, null);
			} else {
				newC.setInitializer(null);
				lrw.replace(c, newC, null);
			}
			
			break;
		}
	}

	/**
	 * Renames the first fragment of fields, and any parameters, whose name equals orgSimpleName,
	 * and the receiver of method invocations called on that name.
	 */
	private void sourceChangeSimpleName(AssociationInfo ai, ASTRewrite rewriter, String orgSimpleName, String newSimpleName) {
		// var-decl & para
		for (ASTNode node : ai.tCorrespondings) {
			switch(node.getNodeType()) {
			case ASTNode.FIELD_DECLARATION:
				{
					FieldDeclaration d = (FieldDeclaration)node;
					VariableDeclarationFragment c = (VariableDeclarationFragment)d.fragments().get(0);
					// Only the first fragment is checked, so in a declaration like Engine a, b;
					// only a can be renamed.
					if (c.getName().getIdentifier().equals(orgSimpleName)) {
						ListRewrite lrw = rewriter.getListRewrite(node, FieldDeclaration.FRAGMENTS_PROPERTY);
						VariableDeclarationFragment newC = (VariableDeclarationFragment)ASTNode.copySubtree(c.getAST(), c);
						
						newC.setName(rewriter.getAST().newSimpleName(newSimpleName));
						
						lrw.replace(c, newC, null);
					}
				}
				break;
			case ASTNode.SINGLE_VARIABLE_DECLARATION:
				{
					SingleVariableDeclaration d = (SingleVariableDeclaration)node;
					if (d.getName().getIdentifier().equals(orgSimpleName)) {
						SingleVariableDeclaration newD = (SingleVariableDeclaration)ASTNode.copySubtree(d.getAST(), d);
					
						newD.setName(rewriter.getAST().newSimpleName(newSimpleName));
						
						rewriter.replace(d, newD, null);
					}
				}
				break;
			}
		}

		// invocation
		for (InvocationInfo info : ai.tInvocations) {
			MethodInvocation invocation = info.invocation;
			
			// Only calls whose receiver is the bare name are renamed. A receiver such as
			// this.engine is a field access, not a SimpleName, and is left unchanged.
			if (invocation.getExpression() instanceof SimpleName && ((SimpleName)invocation.getExpression()).getIdentifier().equals(orgSimpleName)) {
				MethodInvocation newInvocation = (MethodInvocation)ASTNode.copySubtree(invocation.getAST(), invocation);
				newInvocation.setExpression(rewriter.getAST().newSimpleName(newSimpleName));
				rewriter.replace(invocation, newInvocation, null);
			}
		}
	}
	
	/**
	 * Works on the first field declaration among the info's nodes. Enabling with no field inserts
	 * one at the top of the from-class body and records it in tCorrespondings; disabling removes
	 * an existing one. The same first field then gets a new-expression initializer when enabling,
	 * or loses a non-array initializer when disabling.
	 */
	private void sourceDeclaration(boolean enable, AssociationInfo ai, ASTRewrite rewriter) {
		ASTNode node = null;
		
		BodyDeclaration fClsNode = ai.fClsNode;

		for (ASTNode current : ai.tCorrespondings) {
			if (current.getNodeType() == ASTNode.FIELD_DECLARATION) {
				node = current;
				break;
			}
		}
		
		// var-decl
		if (enable
				&& node == null) {				// FIELD_DECLARATION not exists, add a declaration
			ListRewrite lrw = rewriter.getListRewrite(fClsNode, TypeDeclaration.BODY_DECLARATIONS_PROPERTY);
			
			String typeName = ai.tTypeName;
			// Example: tTypeName "MyEngine" with an empty role gives the field MyEngine myengine,
			// because the whole type name is lowercased.
			String identifier = ai.tRole.isEmpty() ? typeName.toLowerCase() : ai.tRole;
			
			SimpleName varName = fClsNode.getAST().newSimpleName(identifier);
			SimpleType type = fClsNode.getAST().newSimpleType(fClsNode.getAST().newName(typeName));
			VariableDeclarationFragment fragment = fClsNode.getAST().newVariableDeclarationFragment();
			fragment.setName(varName);
			FieldDeclaration decl = fClsNode.getAST().newFieldDeclaration(fragment);
			decl.setType(type);
			lrw.insertFirst(decl, null);
			
			// Recording the new declaration lets the loop below, and later helpers on the same
			// rewriter such as sourceFinal and sourcePrivate, find it.
			ai.tCorrespondings.add(decl);
			
		} else if (!enable
				&& node != null) {				// FIELD_DECLARATION exists, remove the declaration
			// The parent's body list is taken as a TypeDeclaration's, so the field is expected to
			// sit directly in a class declaration.
			ListRewrite lrw = rewriter.getListRewrite(node.getParent(), TypeDeclaration.BODY_DECLARATIONS_PROPERTY);
			lrw.remove(node, null);
		}
		
		for (ASTNode decl : ai.tCorrespondings) {
			switch(decl.getNodeType()) {
			case ASTNode.FIELD_DECLARATION:
				break;
				
			default:
				continue;
			}
			
			ListRewrite lrw = rewriter.getListRewrite(decl, FieldDeclaration.FRAGMENTS_PROPERTY);
			VariableDeclarationFragment c = (VariableDeclarationFragment)((FieldDeclaration)decl).fragments().get(0);
			VariableDeclarationFragment newC = (VariableDeclarationFragment)ASTNode.copySubtree(c.getAST(), c);
			
			// Example: Engine engine; becomes Engine engine = new Engine();.
			if (enable
					&& c.getInitializer() == null) {
				ClassInstanceCreation initializer = decl.getAST().newClassInstanceCreation();
				String typeName = ((SimpleType)((FieldDeclaration)decl).getType()).getName().getFullyQualifiedName();
				SimpleType type = decl.getAST().newSimpleType(decl.getAST().newName(typeName));
				initializer.setType(type);
				newC.setInitializer(initializer);
				lrw.replace(c, newC, null);
			} else if (!enable
					&& c.getInitializer() != null
					&& c.getInitializer().getNodeType() != ASTNode.ARRAY_CREATION) {
				newC.setInitializer(null);
				lrw.replace(c, newC, null);
			} else if (!enable
					&& c.getInitializer() != null
					&& c.getInitializer().getNodeType() == ASTNode.ARRAY_CREATION) {
				// array initializers are left as they are
				
			}
			
			break;
		}
	}
	
	/**
	 * Sets only the initializer step that sourceDeclaration also performs. It reads the first
	 * fragment from the rewritten list, so it sees a replacement already recorded on the same
	 * rewriter. Enabling adds new Type() when there is no initializer; disabling clears a
	 * non-array one.
	 */
	private void sourceInitialization(boolean enable, AssociationInfo ai, ASTRewrite rewriter) {
		// var-decl
		for (ASTNode node : ai.tCorrespondings) {
			switch(node.getNodeType()) {
			case ASTNode.FIELD_DECLARATION:
				break;
				
			default:
				continue;
			}
			
			ListRewrite lrw = rewriter.getListRewrite(node, FieldDeclaration.FRAGMENTS_PROPERTY);
			// The original fragment list would still show the old fragment, and a second replace
			// of it would conflict with the one sourceDeclaration recorded.
			VariableDeclarationFragment c = (VariableDeclarationFragment)lrw.getRewrittenList().get(0);
			VariableDeclarationFragment newC = (VariableDeclarationFragment)ASTNode.copySubtree(c.getAST(), c);
			
			if (enable
					&& c.getInitializer() == null) {
				ClassInstanceCreation initializer = node.getAST().newClassInstanceCreation();
				String typeName = ((SimpleType)((FieldDeclaration)node).getType()).getName().getFullyQualifiedName();
				SimpleType type = node.getAST().newSimpleType(node.getAST().newName(typeName));
				initializer.setType(type);
				newC.setInitializer(initializer);
				lrw.replace(c, newC, null);
			} else if (!enable
					&& c.getInitializer() != null
					&& c.getInitializer().getNodeType() != ASTNode.ARRAY_CREATION) {
				newC.setInitializer(null);
				lrw.replace(c, newC, null);
			} else if (!enable
					&& c.getInitializer() != null
					&& c.getInitializer().getNodeType() == ASTNode.ARRAY_CREATION) {
				// array initializers are left as they are
				
			}
			
			break;
		}
	}
	

	/**
	 * Adds or removes a parameter, typed as the info's to-type and named after its to-role, on
	 * each method recorded in the info. When enabling with no recorded method, it first looks in
	 * fClsNode for a method named "invoke" plus the role with its first letter in upper case. If
	 * there is none, it creates a public one at the end of the class body, and then records the
	 * method.
	 */
	private void sourceMethodPara(boolean enable, AssociationInfo ai, ASTRewrite rewriter) {
		String varTypeStr = ai.tTypeName;
		String varNameStr = ai.tRole;
		BodyDeclaration fClsNode = ai.fClsNode;
		List<MethodDeclaration> nodes = new ArrayList<MethodDeclaration>();

		for (ASTNode node : ai.tCorrespondings) {
			if (node.getNodeType() == ASTNode.METHOD_DECLARATION) {
				nodes.add((MethodDeclaration)node);
			}
		}
		
		if (nodes.size() == 0
				&& enable) {
			// Example: role "engine" gives invokeEngine. The role must not be empty here, since
			// charAt(0) would throw.
			final String declName = "invoke" + Character.toUpperCase(varNameStr.charAt(0)) + varNameStr.substring(1);
			
			MethodDeclaration decl = null;
		
			MethodDeclarationFinder finder = new MethodDeclarationFinder() {
				@Override
				protected boolean match(MethodDeclaration node) {
					return node.getName().getIdentifier().equals(declName);
				}
			};
			// The finder does not enter method bodies, and the first method it finds is used.
			fClsNode.accept(finder);
			decl = finder.founds.size() > 0 ? finder.founds.get(0) : null;
			
			if (decl == null) {
				MethodDeclaration newDecl = fClsNode.getAST().newMethodDeclaration();
				Block body = fClsNode.getAST().newBlock();
				SimpleName name = fClsNode.getAST().newSimpleName(declName);
				// Interface methods get no body. fClsNode must be a TypeDeclaration or this cast
				// fails.
				if (!((TypeDeclaration)fClsNode).isInterface()) {
					newDecl.setBody(body);
				}
				newDecl.setName(name);
				newDecl.modifiers().add(fClsNode.getAST().newModifier(Modifier.ModifierKeyword.PUBLIC_KEYWORD));
				ListRewrite lrw = rewriter.getListRewrite(fClsNode, TypeDeclaration.BODY_DECLARATIONS_PROPERTY);
				lrw.insertLast(newDecl, null);
				
				decl = newDecl;
			}
			
			nodes.add(decl);
			ai.tCorrespondings.add(decl);
		}
		
		for (ASTNode node : nodes) {
			
			ListRewrite lrw = rewriter.getListRewrite(node, MethodDeclaration.PARAMETERS_PROPERTY);
			List<SingleVariableDeclaration> params = ((MethodDeclaration)node).parameters();
			SingleVariableDeclaration c = null;
			
			// The loop keeps the last matching parameter, so when two match, only the later one is
			// removed.
			for (SingleVariableDeclaration param : params) {
				if (checkParam(varTypeStr, varNameStr, param)) {
					c = param;
				}
			}
			
			if (enable
					&& c == null) {
				// Example: enabling type Engine with role engine on invokeEngine() gives
				// invokeEngine(Engine engine).
				SingleVariableDeclaration newC = node.getAST().newSingleVariableDeclaration();
				SimpleName varName = node.getAST().newSimpleName(varNameStr);
				SimpleType varType = node.getAST().newSimpleType(node.getAST().newSimpleName(varTypeStr));
				newC.setName(varName);
				newC.setType(varType);
				lrw.insertLast(newC, null);
			} else if (!enable
					&& c != null) {
				lrw.remove(c, null);
			}
		}
	}

	/**
	 * A parameter matches when its type is a simple type named exactly varTypeStr and its own name
	 * is varNameStr. A qualified, primitive, array or parameterized parameter type makes one of
	 * the casts throw ClassCastException.
	 */
	protected boolean checkParam(String varTypeStr, String varNameStr, SingleVariableDeclaration param) {
		return ((SimpleName)((SimpleType)param.getType()).getName()).getIdentifier().equals(varTypeStr)
				&& param.getName().getIdentifier().equals(varNameStr);
	}
	
	/**
	 * Collects, in visit order, every method declaration that the subclass's match accepts.
	 * Returning false from visit keeps it out of method bodies, so methods of local or anonymous
	 * classes are never collected.
	 */
	protected abstract class MethodDeclarationFinder extends ASTVisitor {
		public final List<MethodDeclaration> founds = new ArrayList<MethodDeclaration>();

		@Override
		public boolean visit(MethodDeclaration node) {
			if (match(node)) founds.add(node);
			return false;
		}
		
		protected abstract boolean match(MethodDeclaration node);
	}

	
	/**
	 * Adds or removes final on the first field. The helper counts the abstract and access
	 * modifiers on the field, and final is inserted at that count, offset past any annotations.
	 */
	private void sourceFinal(boolean enable, final AssociationInfo ai, ASTRewrite rewriter) {
		SetModifierHelper helper = new SetModifierHelper() {
			
			@Override
			public boolean check(Modifier target) {
				return target.isFinal();
			}
			
			@Override
			public Modifier create(AST ast) {
				return ast.newModifier(Modifier.ModifierKeyword.FINAL_KEYWORD);
			}
			
			private int index = 0;
			@Override
			public void visit(Modifier target) {
				// Example: for public static Engine e, public counts 1 and static counts nothing,
				// so final goes in at index 1, giving public final static Engine e.
				if (target.isAbstract()) {
					index++;
				} else if (target.isPrivate()) {
					index++;
				} else if (target.isProtected()) {
					index++;
				} else if (target.isPublic()) {
					index++;
				}
			}
			
			@Override
			public int insertAt() {
				return index;
			}
		};
		
		setModifier(enable, ai, rewriter, helper);
	}

	/**
	 * Adds or removes private on the first field. When adding, the visit step also removes any
	 * public or protected modifier on the same rewriter, so private ends up as the field's only
	 * access modifier, even if private was already there.
	 */
	private void sourcePrivate(boolean enable, final AssociationInfo ai, ASTRewrite rewriter) {
		SetModifierHelper helper = new SetModifierHelper() {
			
			@Override
			public boolean check(Modifier target) {
				return target.isPrivate();
			}
			
			@Override
			public Modifier create(AST ast) {
				return ast.newModifier(Modifier.ModifierKeyword.PRIVATE_KEYWORD);
			}
			
			// This is always 0, so private is inserted as the first modifier, in place of public or
			// protected, which are removed.
			private int index = 0;
			@Override
			public void visit(Modifier target) {
				if (enable && (target.isPublic() || target.isProtected())) {
					rewriter.getListRewrite(target.getParent(), FieldDeclaration.MODIFIERS2_PROPERTY).remove(target, null);
				}
			}
			
			@Override
			public int insertAt() {
				return index;
			}
		};
		
		setModifier(enable, ai, rewriter, helper);
	}
	
	/**
	 * Applies a helper to the first field declaration among the info's nodes only. Each
	 * non-annotation modifier goes to helper.check and helper.visit in source order, and the first
	 * one check accepts counts as already present. Enabling without one inserts helper.create at
	 * helper.insertAt plus the annotation count; disabling removes the one found.
	 */
	protected void setModifier(boolean enable, AssociationInfo ai, ASTRewrite rewriter, SetModifierHelper helper) {
		// var-decl
		for (ASTNode node : ai.tCorrespondings) {
			switch(node.getNodeType()) {
			case ASTNode.FIELD_DECLARATION:
				break;
				
			default:
				continue;
			}
			
			ListRewrite lrw = rewriter.getListRewrite(node, FieldDeclaration.MODIFIERS2_PROPERTY);
			List<?> modifiers = ((FieldDeclaration)node).modifiers();
			Modifier orgNode = null;
			// Annotations are skipped, and counted so that the new modifier lands after them.
			int annotations = 0;
			// check exists & insert after
			for (Object m : modifiers) {
				if (!(m instanceof Modifier)) {
					annotations++;
					continue;
				}
				Modifier target = (Modifier)m;
				if (orgNode == null
						&& helper.check(target)) {
					orgNode = target;
				}
				
				helper.visit(target);
			}
			
			if (enable
					&& orgNode == null) {
				Modifier newC = helper.create(node.getAST());
				// Example: for final on @Deprecated public Engine e, insertAt gives 1 plus 1
				// annotation, so final lands at index 2, giving @Deprecated public final Engine e.
				int insertAt = helper.insertAt() + annotations;
				lrw.insertAt(newC, insertAt, null);
			} else if (!enable
					&& orgNode != null) {
				lrw.remove(orgNode, null);
			}
			
			break;
		}
	}

	// ---- Remove Action ----

	private static final String removeStr = Config.getString("pkgmgr.classmenu.remove");

	/**
	 * An action interface to remove the member dependency/association.
	 */
	private class RemoveAction extends AbstractAction {
		public RemoveAction() {
			putValue(NAME, removeStr);
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			// Goes through remove, so the from-class target can still handle the removal first.
			remove();
		}
	}

	/**
	 * Shows one field per end. The from end is applied only for a bidirectional arrow, while the
	 * to end is applied whenever OK is pressed.
	 */
	private class MultiplicityAction extends AbstractAction {
		public MultiplicityAction() {
			putValue(NAME, "Change Multipicity");
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			// The pattern is checked against each inserted piece of text, not the whole field.
			// Typing 1 then 2 is accepted, and so is typing 1 then n, which gives 1n.
			String regex = "^(\\d*|n?|\\*?)$";
			
			JCustomTextField fromField = new JCustomTextField(5);
			// setText runs while the filter is still the default .*, so the stored value is shown
			// even if it would not pass the pattern.
			fromField.setText(multiFrom);
			fromField.setRegexFilter(regex);
			JCustomTextField toField = new JCustomTextField(5);
			toField.setText(multiTo);
			toField.setRegexFilter(regex);

			// direction & strongness
			if (strongnessTo() == STRONGNESS_NONE) {
				fromField.setEnabled(false);
			}
			// An end's field is editable only when the opposite end has a strongness, and the from
			// field also requires a bidirectional arrow.
			if (strongnessFrom() == STRONGNESS_NONE) {
				toField.setEnabled(false);
			}
			if (direction() != DIRECTION_BI) {
				fromField.setEnabled(false);
			}

			JPanel p = new JPanel();
			p.add(new JLabel(((DependentTarget)from).getDisplayName() + ":"));
			p.add(fromField);
			p.add(Box.createHorizontalStrut(15));
			p.add(new JLabel(((DependentTarget)to).getDisplayName() + ":"));
			p.add(toField);

			int result = JOptionPane.showConfirmDialog(null, p, "Muplicity",
					JOptionPane.OK_CANCEL_OPTION);

			if (result == JOptionPane.OK_OPTION) {
				if (direction() == DIRECTION_BI) {
					userChangeMultiFrom(fromField.getText());
				}
				// This runs even when the to field was disabled. userChangeMultiTo does nothing
				// when the text is unchanged.
				userChangeMultiTo(toField.getText());
				repaint();
			}
		}
	}
	
	/**
	 * A text field whose document drops inserted text that does not match regexCheck, or that
	 * arrives while isBlocked is set, or that would start at or past maxLength. The default
	 * negative maxLength turns the length check off.
	 */
	protected class JCustomTextField extends JTextField {

		protected int maxLength = -1;
		protected String regexCheck = ".*";
		
		protected boolean isBlocked = false;


		public JCustomTextField() {
		}

		public JCustomTextField(int cols) {
			super(cols);
		}
		
		public JCustomTextField(int cols, int maxLength) {
			super(cols);
			setMaximumLength(maxLength);
		}

		@Override
		protected Document createDefaultModel() {

			// JTextField's constructor calls this method. RegexDocument reads maxLength,
			// regexCheck and isBlocked only when text is inserted, so later setter calls still
			// take effect.
			return new RegexDocument();

		}
		
		public int getMaximumLength() {
			return maxLength;
		}
		
		public void setMaximumLength(int max) {
			this.maxLength = max;
		}
		
		public String getRegexFilter() {
			return String.valueOf(regexCheck);
		}
		
		public void setRegexFilter(String regex) {
			this.regexCheck = regex;
		}
		
		public boolean isBlocked() {
			return isBlocked;
		}
		
		public void setBlocked(boolean blocked) {
			this.isBlocked = blocked;
		}

		private final class RegexDocument extends PlainDocument {

			@Override
			public void insertString(int offs, String text, AttributeSet attributes) throws javax.swing.text.BadLocationException {

				// Null text is ignored rather than passed on.
				if (text == null) {
					return;
				}

				//If maxLength is less than 0, then we don't use the it for length checks
				if (maxLength < 0) {// limitless lengths check

					if (text.matches(regexCheck) && !isBlocked) {
						super.insertString(offs, text, attributes);
					}

				} else {

					// Only the current length is compared, so a paste can run past the limit. With
					// maxLength 5 and 4 characters present, inserting 123 at offset 4 gives 7
					// characters.
					if (offs < maxLength && offs >= 0) {

						if (text.matches(regexCheck) && getLength() < maxLength && !isBlocked) {
							super.insertString(offs, text, attributes);
						}

					}

				}

			}

		}

	}

	/**
	 * Edits both role names. The from role can be changed only for a bidirectional arrow, and the
	 * to role is applied only when its text differs.
	 */
	private class RoleAction extends AbstractAction {
		public RoleAction() {
			putValue(NAME, "Change Role");
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			JTextField fromField = new JTextField(roleFrom, 10);
			JTextField toField = new JTextField(roleTo, 10);

			if (direction() != DIRECTION_BI) {
				fromField.setEnabled(false);
			}

			JPanel p = new JPanel();
			p.add(new JLabel(((DependentTarget)from).getDisplayName() + ":"));
			p.add(fromField);
			p.add(Box.createHorizontalStrut(15));
			p.add(new JLabel(((DependentTarget)to).getDisplayName() + ":"));
			p.add(toField);

			int result = JOptionPane.showConfirmDialog(null, p, "Role",
					JOptionPane.OK_CANCEL_OPTION);

			if (result == JOptionPane.OK_OPTION) {
				if (direction() == DIRECTION_BI) {
					userChangeRoleFrom(fromField.getText());
				}
				
				if (!roleTo().equals(toField.getText())) {
					userChangeRoleTo(toField.getText());
				}
				repaint();
			}
		}
	}

	/**
	 * Preselects the current direction and hands the chosen index to userChangeDirection, which
	 * does nothing when it is unchanged.
	 */
	private class DirectionAction extends AbstractAction {
		public DirectionAction() {
			putValue(NAME, "Change Direction");
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			String[] opts = { "---", "-->", "<--" };
			JComboBox<String> directionCombo = new JComboBox<String>(opts);
			directionCombo.setSelectedIndex(direction);

			JPanel p = new JPanel();
			p.add(new JLabel(((DependentTarget)from).getDisplayName()));
			p.add(Box.createHorizontalStrut(15));
			p.add(directionCombo);
			p.add(Box.createHorizontalStrut(15));
			p.add(new JLabel(((DependentTarget)to).getDisplayName()));

			int result = JOptionPane.showConfirmDialog(null, p, "Role",
					JOptionPane.OK_CANCEL_OPTION);

			if (result == JOptionPane.OK_OPTION) {
				userChangeDirection(directionCombo.getSelectedIndex());
				repaint();
			}
		}
	}

	/**
	 * Only the from end's strongness can be chosen here. The combo is preselected from
	 * strongnessFrom, and its index is passed on as the new value.
	 */
	private class TypeAction extends AbstractAction {
		public TypeAction() {
			putValue(NAME, "Change Type");
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			String[] opts = { "Association", "Aggregation", "Composition" };
			JComboBox<String> typeCombo = new JComboBox<String>(opts);
			typeCombo.setSelectedIndex(strongnessFrom());

			JPanel p = new JPanel();
			p.add(typeCombo);

			int result = JOptionPane.showConfirmDialog(null, p, "Strongness",
					JOptionPane.OK_CANCEL_OPTION);

			if (result == JOptionPane.OK_OPTION) {
				userChangeStrongnessFrom(typeCombo.getSelectedIndex());
				repaint();
			}
		}
	}

	public void setInvocations(List<InvocationInfo> invocations) {
		this.invocations = invocations;
	}
	
	public List<InvocationInfo> getInvocations() {
		return invocations;
	}

	public static AssociatesDependency create(Package pkg, ClassTarget from,
			ClassTarget to) {
		// Starts the link as one-way from-to with no strongness and writes the parameter into the
		// from-class at once, unless that class already holds it. The plain constructor touches no
		// source.
		AssociatesDependency d = new AssociatesDependency(pkg, from, to);
		
		d.setDirection(DIRECTION_FROM_TO);
		d.setStrongnessFrom(STRONGNESS_NONE);
		// Reported as a uses dependency to the extensions API.
		d.setStrongnessTo(STRONGNESS_NONE);
		
		d.sourceInitialise();
		return d;
	}

	/**
	 * Builds a fresh AssociationInfo for the pair from the class names alone. Each role is the
	 * class's base name with its first letter lowercased, both multiplicities are "1", and both
	 * strongness values are none. The class declarations are found by name in each editor's
	 * compilation unit, and if either is not found it throws. Only the from-class file is
	 * rewritten.
	 */
	public void sourceInitialise() {
		MemberClassTarget from = (MemberClassTarget)this.from;
		MemberClassTarget to = (MemberClassTarget)this.to;
		
		// source-code CU
		Editor fEd = from.getEditor();
		Editor tEd = to.getEditor();
		ASTEditor fAstEd = (ASTEditor)fEd;
		ASTEditor tAstEd = (ASTEditor)tEd;
		ASTRewrite rewriter = ASTRewrite.create(fAstEd.ast());
		
		// association info
		final AssociationInfo ai = new AssociationInfo();
		ai.fStrongness = STRONGNESS_NONE;
		ai.fClsNode = null;
		ai.fMulti = "1";
		// Example: base name Engine gives role engine, and a one-letter name A gives a.
		ai.fRole = Character.toLowerCase(from.getBaseName().charAt(0)) + (from.getBaseName().length() > 1 ? from.getBaseName().substring(1) : "");
		ai.fTypeName = null;
		ai.tStrongness = STRONGNESS_NONE;
		ai.tClsNode = null;
		ai.tMulti = "1";
		ai.tRole = Character.toLowerCase(to.getBaseName().charAt(0)) + (to.getBaseName().length() > 1 ? to.getBaseName().substring(1) : "");
		ai.tTypeName = null;
		
		// The visitor returns false, so nested types are not searched, and only a top-level type
		// with exactly the base name is taken.
		fAstEd.cu().accept(new ASTVisitor() {
			@Override
			public boolean visit(TypeDeclaration node) {
				String typeName = node.getName().getIdentifier();
				
				// from-type
				if (ai.fClsNode == null
						&& typeName.equals(from.getBaseName())) {
					ai.fClsNode = node;
					ai.fTypeName = typeName;
				}
				
				return false;
			}
		});
		tAstEd.cu().accept(new ASTVisitor() {
			@Override
			public boolean visit(TypeDeclaration node) {
				String typeName = node.getName().getIdentifier();
				
				// to-type
				if (ai.tClsNode == null
						&& typeName.equals(to.getBaseName())) {
					ai.tClsNode = node;
					ai.tTypeName = typeName;
				}
				
				return false;
			}
		});
		
		if (ai.fClsNode == null || ai.tClsNode == null) {
			throw new NullPointerException("TypeDeclaration not found in fAstEd or tAstEd while creating a new AssociatesDependency.");
		}
		
		// Set first, so the arrow already carries the generated role when it is passed to
		// containAssociation.
		setRoleTo(ai.tRole);
		// A repeat of an association the from-class already holds writes nothing.
		if (from.containAssociation(this)) return;
		// fClsNode is the from-class, so for Car and Engine this gives invokeEngine(Engine engine)
		// in Car, creating invokeEngine if Car has none.
		sourceMethodPara(true, ai, rewriter);
		
		try {
			fEd.save();
			TextEdit edits = rewriter.rewriteAST(fAstEd.document(), null);
			try {
				edits.apply(fAstEd.document());
			} catch (MalformedTreeException e) {
				e.printStackTrace();
			} catch (BadLocationException e) {
				e.printStackTrace();
			}
		} catch (IOException ioe) {
			pkg.showMessageWithText("generic-file-save-error", ioe.getLocalizedMessage());
		} catch (Exception e) {
			e.printStackTrace(System.err);
		}
	}

	/**
	 * Customises setModifier. check picks out the modifier being managed, visit sees every
	 * non-annotation modifier of the field in order, and create and insertAt supply the new
	 * modifier and its position before annotations are added to it.
	 */
	protected interface SetModifierHelper {
		boolean check(Modifier target);
		
		Modifier create(AST ast);
		
		void visit(Modifier target);
		
		int insertAt();
	}
}
