/*
 * Adds an association-drawing mode to the package diagram by listening to package-manager events.
 * A panel button is created from NewAssociationAction; target selections then move the package
 * state from S_CHOOSE_ASO_FROM to S_CHOOSE_ASO_TO, remembering the first pick in fromChoice. A
 * second pick of a different class target builds an AssociatesDependency and, unless the source
 * already holds it, recompiles the source class. While the state is S_CHOOSE_ASO_TO, the manager
 * reports that a dependency is being drawn and paints the rubber band through one shared painter,
 * which also paints finished associations.
 */
package tch.association;

import bluej.Config;
import bluej.graph.Edge;
import bluej.graph.RubberBand;
import bluej.pkgmgr.dependency.Dependency;
import bluej.pkgmgr.graphPainter.DependencyPainter;
import bluej.pkgmgr.target.ClassTarget;
import bluej.pkgmgr.target.DependentTarget;
import bluej.pkgmgr.target.Target;

import ralrorio.extensions.event.CreateButton;
import ralrorio.graph.SelectionControllerIsDrawingDependencyEvent;
import ralrorio.graph.SelectionControllerIsDrawingDependencyEventListener;
import ralrorio.pkgmgr.PackageRefreshPackageDependencyEvent;
import ralrorio.pkgmgr.PackageRefreshPackageDependencyEventListener;
import ralrorio.pkgmgr.PackageTargetSelectedEventListener;
import ralrorio.pkgmgr.PkgMgrFrameCreatePanelButtonEventListener;
import ralrorio.pkgmgr.graphPainter.GraphPainterGetDependencyPainterEvent;
import ralrorio.pkgmgr.graphPainter.GraphPainterGetDependencyPainterEventListener;
import ralrorio.pkgmgr.graphPainter.GraphPainterPaintIntermediateDependencyEventListener;

import java.awt.Graphics2D;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.Box;
import javax.swing.JPanel;

import tch.cls.MemberClassTarget;
import tch.pkgmgr.actions.NewAssociationAction;

public class AssociatesDependencyManager
    implements PkgMgrFrameCreatePanelButtonEventListener,
		PackageTargetSelectedEventListener,
		PackageRefreshPackageDependencyEventListener,
		SelectionControllerIsDrawingDependencyEventListener,
		GraphPainterPaintIntermediateDependencyEventListener,
		GraphPainterGetDependencyPainterEventListener{
	
	/**
	 * Package state codes for the two selection steps; state 0 is the standard state restored
	 * after a pick or a cancel.
	 */
	public static final int S_CHOOSE_ASO_FROM = 9991; 
	public static final int S_CHOOSE_ASO_TO = 9992;
	public static final String chooseAsoTo = "Select a target being associate to";
	
	public AssociatesDependencyManager(){
		// Target's arrow distances are static, so constructing a manager changes them for every
		// target drawn afterwards.
		Target.ARR_HORIZ_DIST = AssociatesDependency.ARR_HORIZ_DIST;
		Target.ARR_VERT_DIST = AssociatesDependency.ARR_VERT_DIST;
	}
    //////command buttons//////
	private Action newAssocAction = new NewAssociationAction();
	private AbstractButton newAssocButton;
	/**
	 * First target picked, kept between the two selection calls and read only in S_CHOOSE_ASO_TO.
	 */
	private Target fromChoice;
	
	/**
	 * Create the new association button on the main package panel.
	 */
	public void onCreatePanelButton(
			JPanel buttonPanel, CreateButton createButton)
	{
        newAssocButton = createButton.involve(
        		 newAssocAction, true, false, 4, 4);
        buttonPanel.add(newAssocButton);
        // The extra spacing below the button is left out on Mac OS Leopard.
        if (! Config.isMacOSLeopard()) {
            buttonPanel.add(Box.createVerticalStrut(3));
        }
	}
	
	/**
	 * One instance serves both getDependencyPainter and paintIntermediateDependency.
	 */
	private static final AssociatesDependencyPainter associatesDependencyPainter = new AssociatesDependencyPainter();	
	/**
	 * Example: in S_CHOOSE_ASO_FROM, picking class A stores A and waits; picking A again changes
	 * nothing; picking B returns to state 0 and creates A to B. A first pick that is not a
	 * DependentTarget cancels the mode.
	 */
	public void onTargetSelectedAndIgnored(Target t, bluej.pkgmgr.Package pkg) {
		switch(pkg.getState()){
		case S_CHOOSE_ASO_FROM:
			if(t instanceof DependentTarget) {
				fromChoice = (DependentTarget)t;
				pkg.setState(S_CHOOSE_ASO_TO);
				pkg.setStatus(chooseAsoTo);
			} else {//return to standard state.
				pkg.setState(0);
				pkg.setStatus(" ");
			}
			break;
		case S_CHOOSE_ASO_TO:
			if(t == fromChoice){//Do nothing
			}else{//return to standard state.
				pkg.setState(0);
				// Nothing is created unless both ends are class targets, but the mode still ends
				// and the status is cleared.
				if(t instanceof ClassTarget && fromChoice instanceof ClassTarget){
					
					ClassTarget from = (ClassTarget)fromChoice;
					ClassTarget to = (ClassTarget)t;
					AssociatesDependency d = AssociatesDependency.create(pkg, from, to);
					// Requires every class target reaching this point to be a MemberClassTarget.
					MemberClassTarget mfrom = (MemberClassTarget)from;
					// For a duplicate, the state is already back to 0; the status is cleared
					// before the early return.
					if(mfrom.containAssociation(d)){
						pkg.setStatus(" ");
						return;
					}else{
						userAddAssociatesClassDependency(d, pkg);
					}
				}
				pkg.setStatus(" ");
			}
			break;
		default:
			break;
		}
	}
	
	public boolean refreshDependency(String type, bluej.pkgmgr.Package pkg, Dependency dependency, 
			PackageRefreshPackageDependencyEvent e){
		// Dependencies whose type string equals this class's simple name are claimed by returning
		// true; any other type gives false.
		if(AssociatesDependency.class.getSimpleName().equals(type)){
		
			return true;
		}
		return false;
	}
	
	
	public void userAddAssociatesClassDependency(Dependency d, bluej.pkgmgr.Package pkg){
		// The source now holds the new parameter; compiling parses the class again, and the
		// association is read from the source like every other.
		pkg.compile((ClassTarget)d.getFrom());
	}
	
	public boolean isDrawingDependency(int packageState, 
			SelectionControllerIsDrawingDependencyEvent e,
			boolean resultIsDrawingDependency){
		// The incoming result is ignored; only the package state decides.
		if(packageState == S_CHOOSE_ASO_TO){
			e.setIsDrawingDependency(true);
			return true;
		}
		return false;
	}
	
	public boolean getDependencyPainter(
			Edge edge,
			DependencyPainter painter,
			GraphPainterGetDependencyPainterEvent e)
	{
		// Returning true tells the event that this edge's painter has been chosen.
		if(edge instanceof AssociatesDependency){
			e.setPainter(associatesDependencyPainter);
			return true;
		}
		return false;
	}
	
	public boolean paintIntermediateDependency(
			Graphics2D g,
			RubberBand rb,
			int packageState){
		// The rubber band is drawn by this painter only during the second selection step.
		if(packageState == S_CHOOSE_ASO_TO){
			associatesDependencyPainter.paintIntermediateDependency(g, rb);
			return true;
		}
		return false;
	}
}
