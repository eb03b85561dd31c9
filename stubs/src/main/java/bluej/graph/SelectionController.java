/* Stand-in for the host (a BlueJ build with the ralrorio hooks); not part of the extension. */
package bluej.graph;

import bluej.pkgmgr.Package;
import bluej.pkgmgr.target.Target;

import ralrorio.Hooks;
import ralrorio.graph.SelectionControllerIsDrawingDependencyEvent;
import ralrorio.graph.SelectionControllerIsDrawingDependencyEventListener;
import ralrorio.graph.SelectionControllerNotifyPackageEventListener;

import java.awt.Point;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.ArrayList;
import java.util.List;

/**
 * Turns mouse input on a graph editor into selection, moving and resizing through ghosts, popup
 * menus, double clicks, and the clicks of a package state that draws a dependency.
 */
public class SelectionController implements MouseListener, MouseMotionListener, KeyListener, FocusListener {
    /** How close to the bottom-right corner a press starts a resize. */
    private static final int RESIZE_CORNER = 10;
    private final GraphEditor graphEditor;
    private final Graph graph;
    private final List<SelectableGraphElement> selection = new ArrayList<>();
    private Point dragStart;
    private Point lastPress;
    private boolean resizing;
    private RubberBand rubberBand;

    public SelectionController(GraphEditor graphEditor) {
        this.graphEditor = graphEditor;
        this.graph = graphEditor.getGraph();
        graphEditor.selectionController = this;
    }

    public void addToSelection(SelectableGraphElement element) {
        if (!selection.contains(element)) selection.add(element);
        element.setSelected(true);
        graphEditor.repaint();
    }

    public void removeFromSelection(SelectableGraphElement element) {
        if (selection.remove(element)) element.setSelected(false);
        graphEditor.repaint();
    }

    public void clearSelection() {
        for (SelectableGraphElement e : new ArrayList<>(selection)) removeFromSelection(e);
    }

    Point getLastPress() {
        return lastPress;
    }

    RubberBand getRubberBand() {
        return rubberBand;
    }

    private Package pkg() {
        return graph instanceof Package ? (Package) graph : null;
    }

    public void mousePressed(MouseEvent evt) {
        graphEditor.requestFocusInWindow();
        SelectableGraphElement element = graph.findGraphElement(evt.getX(), evt.getY());
        dragStart = evt.getPoint();
        lastPress = dragStart;
        if (element == null || !element.isSelected()) {
            if (!evt.isShiftDown()) graphEditor.clearSelection();
            if (element != null) graphEditor.addToSelection(element);
        }
        resizing = element instanceof Moveable && ((Moveable) element).isResizable()
                && evt.getX() >= ((Vertex) element).getX() + ((Vertex) element).getWidth() - RESIZE_CORNER
                && evt.getY() >= ((Vertex) element).getY() + ((Vertex) element).getHeight() - RESIZE_CORNER;
        if (evt.isPopupTrigger()) popup(element, evt);
    }

    public void mouseDragged(MouseEvent evt) {
        if (dragStart == null) return;
        int dx = evt.getX() - dragStart.x, dy = evt.getY() - dragStart.y;
        for (SelectableGraphElement e : selection) {
            if (!(e instanceof Moveable) || !((Moveable) e).isMoveable()) continue;
            Moveable m = (Moveable) e;
            if (resizing) {
                m.setGhostPosition(0, 0);
                m.setGhostSize(dx, dy);
            } else {
                m.setGhostPosition(dx, dy);
            }
            m.setDragging(true);
        }
        mouseMoved(evt);
        graphEditor.repaint();
    }

    public void mouseReleased(MouseEvent evt) {
        for (SelectableGraphElement e : selection)
            if (e instanceof Moveable && ((Moveable) e).isDragging()) {
                ((Moveable) e).setPositionToGhost();
                ((Moveable) e).setDragging(false);
            }
        dragStart = null;
        graphEditor.revalidate();
        graphEditor.repaint();
        GraphElement element = graph.findGraphElement(evt.getX(), evt.getY());
        if (evt.isPopupTrigger()) {
            popup(element, evt);
            return;
        }
        Package pkg = pkg();
        if (pkg == null || pkg.getState() == 0 || element == null) return;
        boolean notified = false;
        for (SelectionControllerNotifyPackageEventListener l : Hooks.of(SelectionControllerNotifyPackageEventListener.class))
            if (notified = l.notifyPackage(pkg, element)) break;
        if (!notified && element instanceof Target) pkg.targetSelected((Target) element);
        mouseMoved(evt);
    }

    public void mouseClicked(MouseEvent evt) {
        if (evt.getClickCount() != 2 || evt.getButton() != MouseEvent.BUTTON1) return;
        GraphElement element = graph.findGraphElement(evt.getX(), evt.getY());
        if (element != null) element.doubleClick(evt);
    }

    /** While a hook says the package state draws a dependency, a rubber band follows the mouse. */
    public void mouseMoved(MouseEvent evt) {
        Package pkg = pkg();
        if (pkg == null) return;
        SelectionControllerIsDrawingDependencyEvent e = new SelectionControllerIsDrawingDependencyEvent();
        for (SelectionControllerIsDrawingDependencyEventListener l : Hooks.of(SelectionControllerIsDrawingDependencyEventListener.class))
            if (l.isDrawingDependency(pkg.getState(), e, e.isDrawingDependency())) break;
        Target from = pkg.getChosenTarget();
        RubberBand old = rubberBand;
        rubberBand = e.isDrawingDependency() && from != null
                ? new RubberBand(from.getX() + from.getWidth() / 2, from.getY() + from.getHeight() / 2, evt.getX(), evt.getY())
                : null;
        if (old != null || rubberBand != null) graphEditor.repaint();
    }

    private void popup(GraphElement element, MouseEvent evt) {
        if (element != null) element.popupMenu(evt.getX(), evt.getY(), graphEditor);
    }

    public void mouseEntered(MouseEvent evt) {
    }

    public void mouseExited(MouseEvent evt) {
    }

    /**
     * The key handlers do nothing in this stub, unlike BlueJ, whose class diagram answers keys
     * such as the arrow keys to move the selection.
     */
    public void keyPressed(KeyEvent evt) {
    }

    public void keyReleased(KeyEvent evt) {
    }

    public void keyTyped(KeyEvent evt) {
    }

    /** The selection is drawn differently with and without focus. */
    public void focusGained(FocusEvent evt) {
        graphEditor.repaint();
    }

    public void focusLost(FocusEvent evt) {
        graphEditor.repaint();
    }
}
