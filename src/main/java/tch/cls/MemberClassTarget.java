package tch.cls;

import bluej.editor.Editor;
import bluej.parser.symtab.ClassInfo;
import bluej.pkgmgr.PkgMgrFrame;
import bluej.pkgmgr.dependency.Dependency;
import bluej.pkgmgr.dependency.UsesDependency;
import bluej.pkgmgr.target.ClassTarget;
import bluej.pkgmgr.target.DependentTarget;

import java.awt.event.ActionEvent;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;

import org.eclipse.jdt.core.dom.CompilationUnit;
import org.eclipse.jdt.core.dom.rewrite.ASTRewrite;

import tch.association.AssociatesDependency;
import tch.comment.CommentTarget;
import tch.editor.ASTEditor;
import tch.parser.symtab.ASTClassInfo;
import tch.parser.symtab.ASTInfoCollector;
import tch.parser.symtab.AssociationInfo;
import tch.parser.symtab.InvocationInfo;

/**
 * A graphical target that represents a class in BlueJ, and knows how to display
 * its interface.
 */
public class MemberClassTarget extends ClassTarget
{
	/**
	 * Name of the member picked in this class; null when nothing is selected.
	 */
	private String selectedMember;
	/**
	 * For each target class, the one association from this class that is actually added to the
	 * package graph.
	 */
	private Hashtable<ClassTarget, AssociatesDependency> workAssocs = 
		new Hashtable<ClassTarget, AssociatesDependency>();
	/**
	 * Every association found from this class, including those merged into a working one.
	 */
	private final Set<AssociatesDependency> associations =
		new HashSet<AssociatesDependency>();
	
    // ---- instance members ----
    
    /**
	 * Create a new ClassTarget.
	 */
	public MemberClassTarget(bluej.pkgmgr.Package pkg, String baseName, String template) {
		super(pkg, baseName, template);
	}
	
	/**
	 * Analyse the dependencies of this compiled class and put the result
	 * into our roles, relations and associations list.
	 */
	public void analyseDependencies(ClassInfo info) {
		// ClassInfo contain methods info and hierarchical connection
		super.analyseDependencies(info);
		// This Dependency Information is used to trigger the update when changes occur.
		if (!(info instanceof ASTClassInfo))
			throw new NullPointerException(
					"Attach XUML failure! ASTClassInfo cannot be attached." +
					" ClassTarget: " + getBaseName());
		
		ASTClassInfo astInfo = (ASTClassInfo) info;
		reflectASTDependency(astInfo.collector().getAssociations());
	}

	/**
	 * Analyse the dependencies of this compiled class and put the result
	 * into our uses list.
	 */
	public void analyseDependencies(Class<?> cl) {
		super.analyseDependencies(cl);
		
		// The source is parsed again through the editor so that associations reflect the current
		// text.
		ASTEditor asted = (ASTEditor) getEditor();
		CompilationUnit cu = 
			(CompilationUnit)asted.parser().createAST(null);
		ASTInfoCollector collector = new ASTInfoCollector();
		cu.accept(collector.getASTVisitor());
		collector.calculateASTInfo();
		
		AssociationInfo[] assInfos = collector.getAssociations();
		reflectASTDependency(assInfos);
		// A compile is started only when the project has frames open.
		if(PkgMgrFrame.getAllProjectFrames(getPackage().getProject()) != null)
			getPackage().compile();
	}
	
	/**
	 * Calculate the associations and display them into graph
	 */
	protected void reflectASTDependency(AssociationInfo[] assInfos) {
		// Associations are rebuilt from scratch on each analysis, so old ones are dropped first.
		removeAllAssociations();
		for(AssociationInfo assInfo : assInfos) {
			// Check whether the association is bidirectional
			if(!checkBidirection(assInfo))
				addAssociation(assInfo);
		}
		// Remove Uses Dependency in the same time.
		AssociatesDependency[] as = associations.toArray(
				new AssociatesDependency[0]);
		@SuppressWarnings("unchecked") 
		Dependency[] ds = (Dependency[])dependentsAsList().toArray(
				new Dependency[0]);
		// A plain uses arrow with the same ends as an association would draw a second line between
		// the same pair, so it is removed.
		for(AssociatesDependency a : as)
			for(Dependency d : ds)
				if(d instanceof UsesDependency &&
						!(d instanceof AssociatesDependency) &&
						d.from == a.from && d.to == a.to) {
					d.remove();
				}
	}

	/**
	 * Check whether the association is bidirectional,
	 * if so, return true
	 * if not, return false
	 */
	private boolean checkBidirection(AssociationInfo toAssInfo) {
		String pkgPrefix = getPackage().getQualifiedName();
		String fTypeName = toAssInfo.tTypeName;
		if(!fTypeName.startsWith(pkgPrefix))
			return false;
		
		// e.g. test.Airport --> Airport
		int prefixLen = pkgPrefix.length();
		// In the default package the prefix is empty and there is no dot to skip. For example,
		// "test" has length 4, so 5 characters are cut and "test.Airport" becomes "Airport".
		prefixLen = (prefixLen==0) ? 0 : prefixLen + 1;
		fTypeName = fTypeName.substring(prefixLen);
		// Get the target class
		MemberClassTarget fClass = 
			(MemberClassTarget)getPackage().getDependentTarget(fTypeName);
		if(fClass == null)
			return false;
		boolean bidirectional = false;
		// Check whether there is already a working association
		AssociatesDependency workAssoc = fClass.workAssocs.get(this);
		if(workAssoc == null) {
			// Find the association
			String typename = getIdentifierName();
			for(AssociatesDependency d : fClass.associations) {
				// Otherwise a match is an association whose invocation is made from this class's
				// method named by fMethodBinding.
				for(InvocationInfo ii : d.getInvocations())
					if(ii.callerType != null && 
							ii.callerType.getName().equals(typename) && 
							ii.callingMethod.isEqualTo(
									toAssInfo.fMethodBinding)) {
						// must be bidirectional
						bidirectional = true;
						d.setDirection(AssociatesDependency.DIRECTION_BI);
						// Update the role and multiplicity
						d.setRoleFrom(toAssInfo.tRole);
						d.setMultiFrom(toAssInfo.tMulti);
						// Strength is only raised, never lowered, when merging.
						if(d.strongnessTo() < toAssInfo.fStrongness)
							d.setStrongnessTo(toAssInfo.fStrongness);
						break;
					}
				// Break twice for two floors of 'for' loops
				if(bidirectional)
					break;
			}
		}
		else { // workAssoc != null, bidirectional = true
			bidirectional = true;
			workAssoc.setDirection(AssociatesDependency.DIRECTION_BI);
			// Update the role and multiplicity
			workAssoc.setRoleFrom(toAssInfo.tRole);
			workAssoc.setMultiFrom(toAssInfo.tMulti);
			if(workAssoc.strongnessTo() < toAssInfo.fStrongness)
				workAssoc.setStrongnessTo(toAssInfo.fStrongness);
		}
		
		// True means the other class's association now covers this one, and no new arrow is added.
		return bidirectional;
	}
	
	public boolean containAssociation(Dependency d) {
		return associations.contains(d);
	}
	
	/** Add one association dependency to the package */
	private void addAssociation(AssociationInfo assInfo) {
		String pkgPrefix = getPackage().getQualifiedName();
		// e.g. test.Airport, test.Chip 
		// e.g. Airport, Chip (default package)
		String toTypeName = assInfo.tTypeName;
		// If the association is in another package, or some other API classes
		if(!toTypeName.startsWith(pkgPrefix))
			return;
		// e.g. test.Airport --> Airport
		int prefixLen = pkgPrefix.length();
		// Same rule as in checkBidirection: skip the dot only when the package name is not empty.
		prefixLen = (prefixLen==0) ? 0 : prefixLen + 1;
		toTypeName = toTypeName.substring(prefixLen);
		// Get the target class
		DependentTarget toClass = getPackage().getDependentTarget(toTypeName);
		if(toClass == null)
			return;
		
		AssociatesDependency ass = 
			new AssociatesDependency(getPackage(), this, toClass);
		ass.setMultiTo(assInfo.tMulti);
		ass.setRoleTo(assInfo.tRole);
		ass.setMultiFrom(assInfo.fMulti);
		ass.setRoleFrom(assInfo.fRole);
		// from this class to the target class
		ass.setDirection(AssociatesDependency.DIRECTION_FROM_TO);
		ass.setStrongnessFrom(assInfo.fStrongness);
		ass.setStrongnessTo(assInfo.tStrongness);
		ass.setInvocations(assInfo.tInvocations);
		associations.add(ass);
		
		// Add the dependency to the package
		if(workAssocs.get(toClass) == null)
			setWorkingAssociation(ass);
		else {
			if(workAssocs.get(toClass).strongnessFrom() < ass.strongnessFrom()) {
				ass.setCombined(true);
				setWorkingAssociation(ass);
			}
			else
				workAssocs.get(toClass).setCombined(true);
		}
	}
	
	/**
	 * Replace the working association of the target class 
	 *  with a more stronger association
	 */
	private void setWorkingAssociation(AssociatesDependency ass) {
		
		// Remove the old working association
		AssociatesDependency workAssoc = workAssocs.get(ass.getTo());
		if(workAssoc != null) {
			// The old arrow leaves the package before the new one is added, so at most one is
			// drawn per target.
			getPackage().removeDependency(workAssoc, true);
		}
		
		workAssocs.put((ClassTarget)ass.to, ass);
		getPackage().addDependency(ass, true);
		// state 1: invalid, state 0: normal
		setState(1);
		boolean infinite = isInfinite(ass);
		// The target is marked invalid only if it is in the normal state and no cycle leads back
		// here.
		if(ass.getTo().getState()==0 && !infinite)
			ass.getTo().setState(1);
		if(infinite) {
			JOptionPane.showMessageDialog(
					null, 
					"\"" + ass.toString() + "\" : " +
					"infinite compilation detected.\n" +
					"This version does not support circular-dependency yet.\n" +
					"Compilation stopped!" +
					"Some associations may display incorrectly.");
		}
	}

	/**
	 * If once changed the mother class 'ass.from', 
	 * it will alter the structure of the child class 'ass.to'.
	 * It may occur infinite compilation if ass.to depends 
	 * on something from ass.from.
	 */
	private boolean isInfinite(AssociatesDependency d) {
		if(d.from != d.to) 
			return isInfinite((MemberClassTarget)d.to, (MemberClassTarget)d.from,
					new HashSet<MemberClassTarget>());
		return false;
	}
	private boolean isInfinite(MemberClassTarget to, MemberClassTarget from,
			Set<MemberClassTarget> visited) {
		if(to == from) return true;
		// A class already walked through is not searched again, so a cycle without 'from' ends here.
		if(!visited.add(to)) return false;
		AssociatesDependency[] ass = to.workAssocs.values().toArray(
				new AssociatesDependency[0]);
		for(AssociatesDependency as : ass) {
			boolean infinite = false;
			// Self-associations are skipped so that a class pointing at itself does not recurse
			// forever.
			if(as.from != as.to)
				infinite = isInfinite((MemberClassTarget)as.to, from, visited);
			if(infinite)
				return true;
		}
		return false;
	}
	
	/**
	 * Removes all associations of this class.
	 */
	private void removeAllAssociations() {
		if(!workAssocs.isEmpty()) {
			Dependency[] associationsArray = new Dependency[workAssocs.size()];
			// The values are copied before removal, so the map is not changed while it is being
			// read.
			workAssocs.values().toArray(associationsArray);
			
			for(int i = 0; i < associationsArray.length; i++) {
				getPackage().removeDependency(associationsArray[i], false);
			}
			
			workAssocs.clear();
		}
		// Cleared even when no working association is left, as after the last one was removed.
		associations.clear();
	}
	
	/** Highlight or de-highlight the associations that links to the same target */
	public void notifyBeforeHighlight(AssociatesDependency a) {
		ClassTarget key = (ClassTarget) a.to;
		// Stop here when there is no target link
		if(this.workAssocs.get(key) == null)
			return;
		// Stop here when the association is not the work one
		if(this.workAssocs.get(key) != a)
			return;
		for(AssociatesDependency as : this.associations) {
			if(as.to == key && as != a)
				as.setHighlight(a.isSelected());
		}
	}
	
	/** Remove all associations that links to the same target when removing one 
	 * @return true: if this argument is truly included
	 * return false: if not 
	 *  */
	public boolean notifyBeforeRemove(AssociatesDependency triggerA) {
		ClassTarget key = (ClassTarget) triggerA.to;
		boolean handled = false;
		// Stop here when there is no target link
		if(workAssocs.get(key) == null)
			return handled;
		// The working entry is dropped first, so the target no longer counts as linked while the
		// source is rewritten.
		workAssocs.remove(key);
		
		// as is the list of associations 
		ArrayList<AssociatesDependency> as = 
			new ArrayList<AssociatesDependency>();
		for(AssociatesDependency a : this.associations) {
			if(a == triggerA) handled = true;
			if(a.to == key)
				as.add(a);
		}
		// Every association to this target writes into the same two rewrites, so all edits are
		// applied together once.
		ASTRewrite fRw = triggerA.fRw();
		ASTRewrite tRw = triggerA.tRw();
		boolean fChanged = false;
		boolean tChanged = false;
		for(AssociatesDependency a : as) {
			Boolean[] changed = a.sourceRemove(fRw, tRw);
			fChanged = fChanged || changed[0];
			tChanged = tChanged || changed[1];
		}
		if(fChanged || tChanged)
			triggerA.sourceApplyChange(
					fRw, tRw, fChanged, tChanged);
		
		return handled;
	}
	
	/**
	 * Gets the editor instance for this class. If no instance exists, a new one
	 * is created.
	 */
	public Editor getEditor() {
		// This must be checked before super.getEditor(), which fills the field, so the environment
		// is set only on first creation.
		boolean newlyCreated = (editor == null);
		Editor editor = super.getEditor();
		if (newlyCreated && editor != null) {
			ASTEditor asted = (ASTEditor) editor;
			String workspace = 
				getPackage().getProject().getProjectDir().getAbsolutePath();
			String filename = getSourceFile().getAbsolutePath();
			List<URL> classpaths = 
				getPackage().getProject().getLibrariesClasspath(); 
			List<String> fullpaths = new ArrayList<String>();
			for(URL p : classpaths)
				fullpaths.add(p.getPath());
			asted.setEnvironment(
					fullpaths.toArray(new String[0]), workspace, filename);
		}
		return editor;
	}
	
	/** Return the selected member */
	public String getSelectedMember() {
		return selectedMember;
	}
	
	/** Select one member of the class */
	public void selectMember(String member) {
		selectedMember = member;
	}
	
	/** Clear the selected member */
	public void clearSelectedMember() {
		selectedMember = null;
	}
	
    /**
	 * Load details of this target from a properties file. (This does not 
	 * include size/position.)
	 * 
	 * @param props
	 *            The properties object to read from
	 * @param prefix
	 *            The property name prefix for this target
	 */
	public void load(Properties props, String prefix) {

		super.load(props, prefix);
	}
	
	/**
	 * Save the current state of this target to a properties file.
	 * 
	 * @param props
	 *            The properties object to write to
	 * @param prefix
	 *            The property name prefix for this target
	 */
	public void save(Properties props, String prefix) {

		super.save(props, prefix);
	}
	
	// --- special display features for ClassTarget ----------------------------------
	
	/**
	 * Create the class menu for this target. The menu is created dependent on
	 * state and the type of class.
	 */
	protected JPopupMenu createMenu(Class<?> cl) 
	{
		JPopupMenu menu = super.createMenu(cl);
		menu.addSeparator();
		// Disabled when this class already has a comment, which keeps it to one comment per class.
		JMenuItem item = menu.add(new AddCommentAction());
		if (CommentTarget.hasInstance(this)) {
			item.setEnabled(false);
		}
		return menu;
	}
	
	public void addComment() {
		CommentTarget commentTarget = new CommentTarget(getPackage(), this);
		getPackage().addTarget(commentTarget);
		getPackage().findSpaceForVertex(commentTarget);
	}
	
	private class AddCommentAction extends AbstractAction
	{
		public AddCommentAction()
		{
			putValue(Action.NAME, "Add Comment");
		}

		public void actionPerformed(ActionEvent e) {
			addComment();
		}
	}
	

}
