package tch.uc.assoc;

import bluej.Config;
import bluej.graph.Edge;
import bluej.graph.GraphElement;
import bluej.graph.RubberBand;
import bluej.pkgmgr.PackageEditor;
import bluej.pkgmgr.PkgMgrFrame;
import bluej.pkgmgr.actions.PkgMgrAction;
import bluej.pkgmgr.dependency.Dependency;
import bluej.pkgmgr.graphPainter.DependencyPainter;
import bluej.pkgmgr.target.ClassTarget;
import bluej.pkgmgr.target.DependentTarget;
import bluej.pkgmgr.target.Target;

import ralrorio.extensions.event.CreateButton;
import ralrorio.graph.SelectionControllerIsDrawingDependencyEvent;
import ralrorio.graph.SelectionControllerIsDrawingDependencyEventListener;
import ralrorio.graph.SelectionControllerNotifyPackageEventListener;
import ralrorio.pkgmgr.PackageRefreshPackageDependencyEvent;
import ralrorio.pkgmgr.PackageRefreshPackageDependencyEventListener;
import ralrorio.pkgmgr.PackageTargetSelectedEventListener;
import ralrorio.pkgmgr.PkgMgrFrameCreatePanelButtonEventListener;
import ralrorio.pkgmgr.graphPainter.GraphPainterGetDependencyPainterEvent;
import ralrorio.pkgmgr.graphPainter.GraphPainterGetDependencyPainterEventListener;
import ralrorio.pkgmgr.graphPainter.GraphPainterPaintIntermediateDependencyEventListener;

import java.awt.Graphics2D;
import java.net.URL;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JPanel;

import tch.uc.actor.ActorTarget;
import tch.uc.usecase.UsecaseTarget;

/**
 * Plugs the actor/use-case association tool into the package editor. Each callback returns true
 * only when it handled the event, so other listeners can handle the rest.
 */
public class UCAssocDependencyManager implements
        // create button from CreateButtonPanel
        PkgMgrFrameCreatePanelButtonEventListener,
        // target selection while drawing
        PackageTargetSelectedEventListener,
        // load
        PackageRefreshPackageDependencyEventListener,
        // mouse motion
        SelectionControllerIsDrawingDependencyEventListener,
        // mouse release
        SelectionControllerNotifyPackageEventListener,
        // drawing in progress
        GraphPainterPaintIntermediateDependencyEventListener,
        // painting
        GraphPainterGetDependencyPainterEventListener {

    /**
     * Package states for the two-click drawing flow. They must not clash with other package
     * states; 0 is treated as idle below.
     */
    public static final int S_CHOOSE_ASO_FROM = 9981;
    public static final int S_CHOOSE_ASO_TO = 9982;

    public static final String chooseAsoFrom =
        "Select an Actor / Use-case being associate to";
    public static final String chooseAsoActor =
        "Select an Actor being associate to";
    public static final String chooseAsoUC =
        "Select a Use-case being associate to";

    /**
     * Remembered so that a button created later in onCreatePanelButton gets the last requested
     * visibility.
     */
    private boolean visible = true;

    public void displayUsecase(boolean visible) {
        // The button exists only after onCreatePanelButton has run.
        if (newButton != null) {
            newButton.setVisible(visible);
        }
        this.visible = visible;
    }

    private Action newAction = new NewUCAssocAction();
    private AbstractButton newButton;
    private Target fromChoice;

    /**
     * Puts the new-association {@link Action} into the button panel.
     */
    public void onCreatePanelButton(JPanel buttonPanel,
            CreateButton createButton) {
        newButton =
            createButton.involve(newAction, true, false, 4, 4);
        buttonPanel.add(newButton);
        newButton.setVisible(visible);
        if (!Config.isMacOSLeopard()) {
            buttonPanel.add(Box.createVerticalStrut(3));
        }
    }

    /**
     * Starts creating an association between an actor and a use-case.
     * Sets status, package state, clears selection
     */
    class NewUCAssocAction extends PkgMgrAction {
        public NewUCAssocAction() {
            super("UCAssoc");

            // loading icon
            try {
                // A missing image gives a null URL. The resulting NullPointerException is caught,
                // so the action still works without an icon.
                URL iconURL =
                    getClass().getResource("/images/line_black_uml.gif");
                putValue(SMALL_ICON, new ImageIcon(iconURL));
            } catch (NullPointerException e) {
                // Continue if icon can't be found
            }

            putValue(SHORT_DESCRIPTION,
                    "Insert a relationship for use-case and actor");
        }

        public void actionPerformed(PkgMgrFrame pmf) {

            pmf.clearStatus();

            bluej.pkgmgr.Package pkg = pmf.getPackage();
            PackageEditor editor = pkg.getEditor();
            // Enters the first-click state. The next target click is routed to
            // onTargetSelectedAndIgnored.
            pkg.setState(S_CHOOSE_ASO_FROM);
            pmf.setStatus(chooseAsoFrom);
            editor.clearSelection();
        }
    }

    /**
     * Painter for association lines, also used for the intermediate line
     */
    private static final UCAssocDependencyPainter ucAssocDependencyPainter =
        new UCAssocDependencyPainter();

    /**
     * Called when the user clicks a target. In state S_CHOOSE_ASO_FROM the
     * first end is remembered; in state S_CHOOSE_ASO_TO an association from
     * an actor to a use-case is added.
     * 
     * @param t
     *            Target object
     * @param pkg
     *            Package object
     */
    public void onTargetSelectedAndIgnored(Target t, bluej.pkgmgr.Package pkg) {
        // Two-click state machine. The first click accepts either end; the second click on the
        // other kind adds a dependency, always from the actor to the use-case.
        switch (pkg.getState()) {
        case S_CHOOSE_ASO_FROM:
            // first click
            if (t instanceof UsecaseTarget) {
                fromChoice = (DependentTarget) t;
                pkg.setState(S_CHOOSE_ASO_TO);
                pkg.setStatus(chooseAsoActor);
            } else if (t instanceof ActorTarget) {
                fromChoice = (DependentTarget) t;
                pkg.setState(S_CHOOSE_ASO_TO);
                pkg.setStatus(chooseAsoUC);
            } else {
                // Clicking any other kind of target cancels the tool.
                pkg.setState(0); // idle
                pkg.setStatus(" ");
            }
            break;
        case S_CHOOSE_ASO_TO:
            // second click
            if (t != fromChoice) {
                pkg.setState(0); // idle
                if (t instanceof UsecaseTarget
                        && fromChoice instanceof ActorTarget) {
                    ActorTarget from = (ActorTarget) fromChoice;
                    UsecaseTarget to = (UsecaseTarget) t;
                    Dependency d =
                        new UCAssocDependency(pkg, from, to);
                    pkg.addDependency(d,true);
                } else if (t instanceof ActorTarget
                        && fromChoice instanceof UsecaseTarget) {
                    pkg.addDependency(new UCAssocDependency(pkg,
                            (ActorTarget) t, (UsecaseTarget) fromChoice), true);
                }
                pkg.setStatus(" ");
            }
            break;
        }
    }

    /**
     * Called when a project is opened. Sets the event's dependency to a new
     * UCAssocDependency if the type matches.
     * 
     * @param type
     *            saved dependency type
     * @param pkg
     *            Package object
     * @param dependency
     *            current dependency
     * @param e
     *            PackageRefreshPackageDependencyEvent object, it is output
     *            as result
     * @return true if type is UCAssocDependency
     */
    public boolean refreshDependency(String type, bluej.pkgmgr.Package pkg,
            Dependency dependency,
            PackageRefreshPackageDependencyEvent e) {

        // The type matches the string written by UCAssocDependency.save. The dependency is created
        // with only the package, so its ends and direction are not set here.
        if (UCAssocDependency.class.getSimpleName().equals(type)) {
            e.setDependency(new UCAssocDependency(pkg));
            return true;
        }
        return false;
    }

    public void userAddAssociatesClassDependency(Dependency d, bluej.pkgmgr.Package pkg) {
        ClassTarget from = (ClassTarget) d.getFrom();

        from.getEditor();
    }

    /**
     * Called by the mouse-move event handler.
     * 
     * @param mode
     *            package state
     * @param e
     *            SelectionControllerIsDrawingDependencyEvent event object.
     *            output as result, must be true if intended dependency
     * @param resultIsDrawingDependency
     *            current result
     * @return true if package state is S_CHOOSE_ASO_TO
     */
    public boolean isDrawingDependency(int mode,
            SelectionControllerIsDrawingDependencyEvent e,
            boolean resultIsDrawingDependency) {
        // mode is the package state. Drawing is reported only during the second step, so the
        // rubber band follows the mouse after the first end is chosen.
        if (mode == S_CHOOSE_ASO_TO) {
            e.setIsDrawingDependency(true);
            return true;
        }
        return false;
    }

    /**
     * Called on mouse release when the user pressed in an element.
     * 
     * @param pkg
     *            Package object
     * @param element
     *            GraphElement object
     * @return true if element is an actor or a use-case
     */
    public boolean notifyPackage(bluej.pkgmgr.Package pkg, GraphElement element) {
        // Casting through Object lets these instanceof checks compile regardless of how
        // GraphElement relates to the target types.
        if ((Object) element instanceof ActorTarget ||
                (Object) element instanceof UsecaseTarget) {
            pkg.targetSelected((Target) (Object) element);
            return true;
        }
        return false;
    }

    /**
     * Supplies the painter for {@link tch.uc.assoc.UCAssocDependency}.
     * 
     * @param edge
     *            Edge object
     * @param painter
     *            DependencyPainter object
     * @param e
     *            GraphPainterGetDependencyPainterEvent object, output
     *            <b>painter</b>
     * @return true if edge is UCAssocDependency
     */
    public boolean getDependencyPainter(Edge edge, DependencyPainter painter,
            GraphPainterGetDependencyPainterEvent e) {
        // Claims only UCAssocDependency edges and leaves every other edge to its normal painter.
        if ((Object) edge instanceof UCAssocDependency) {
            e.setPainter(ucAssocDependencyPainter);
            return true;
        }
        return false;
    }

    /**
     * Paints the dependency in progress.
     * 
     * @param g
     *            Graphics2D, output
     * @param rb
     *            RubberBand object
     * @param mode
     *            package state
     * @return true if mode is S_CHOOSE_ASO_TO
     */
    public boolean paintIntermediateDependency(Graphics2D g, RubberBand rb,
            int mode) {

        if (mode == S_CHOOSE_ASO_TO) {
            ucAssocDependencyPainter.paintIntermediateDependency(g, rb);
            return true;
        }
        return false;
    }
}
