/* Stand-in for the host (a BlueJ build with the ralrorio hooks); not part of the extension. */
package bluej.graph;

import bluej.pkgmgr.Package;
import bluej.pkgmgr.dependency.Dependency;

import ralrorio.Hooks;
import ralrorio.graph.GraphEditorAddToSelectionEventListener;
import ralrorio.graph.GraphEditorClearSelectionEventListener;
import ralrorio.graph.GraphEditorConstructEventListener;
import ralrorio.graph.GraphEditorGraphChangedAddingVertexEventListener;
import ralrorio.graph.GraphEditorGraphChangedAddingVertexSelectedEventListener;
import ralrorio.graph.GraphEditorGraphChangedRemovingVertexEventListener;
import ralrorio.graph.GraphEditorGraphClosedEventListener;
import ralrorio.graph.GraphEditorGraphClosedVertexCleanupEventListener;
import ralrorio.graph.GraphEditorRemoveFromSelectionEventListener;
import ralrorio.graph.GraphEditorStartMouseListeningEventListener;
import ralrorio.pkgmgr.graphPainter.GraphPainterGetDependencyPainterEvent;
import ralrorio.pkgmgr.graphPainter.GraphPainterGetDependencyPainterEventListener;
import ralrorio.pkgmgr.graphPainter.GraphPainterPaintGhostVertexEventListener;
import ralrorio.pkgmgr.graphPainter.GraphPainterPaintIntermediateDependencyEventListener;
import ralrorio.pkgmgr.graphPainter.GraphPainterPaintVertexEventListener;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.FocusListener;
import java.awt.event.KeyListener;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import javax.swing.JComponent;

/**
 * The diagram: paints the graph through the paint hooks and hands mouse input to a selection
 * controller, the one a hook installs or else its own.
 */
public class GraphEditor extends JComponent {
    private final Graph graph;
    /** The controller that listens to this editor; set by the controller itself. */
    SelectionController selectionController;

    public GraphEditor(Graph graph) {
        this.graph = graph;
        setFocusable(true);
        setOpaque(true);
        setBackground(Color.WHITE);
        for (GraphEditorConstructEventListener l : Hooks.of(GraphEditorConstructEventListener.class))
            l.onGraphEditorConstruct(this);
        List<GraphEditorStartMouseListeningEventListener> ls = Hooks.of(GraphEditorStartMouseListeningEventListener.class);
        if (ls.isEmpty()) {
            SelectionController own = new SelectionController(this);
            addMouseListener(own);
            addMouseMotionListener(own);
            addKeyListener(own);
        }
        for (GraphEditorStartMouseListeningEventListener l : ls)
            l.onGraphEditorStartMouseListening(graph, this::addMouseMotionListener, this::addMouseListener, this::addKeyListener);
    }

    public Graph getGraph() {
        return graph;
    }

    /** Where the user last pressed in the diagram, or null before the first press. */
    public Point getLastPress() {
        return selectionController != null ? selectionController.getLastPress() : null;
    }

    private int packageState() {
        return graph instanceof Package ? ((Package) graph).getState() : 0;
    }

    public void addToSelection(SelectableGraphElement element) {
        List<GraphEditorAddToSelectionEventListener> ls = Hooks.of(GraphEditorAddToSelectionEventListener.class);
        if (ls.isEmpty()) selectionController.addToSelection(element);
        for (GraphEditorAddToSelectionEventListener l : ls) l.onGraphEditorElementAddToSelection(graph, element);
    }

    public void removeFromSelection(SelectableGraphElement element) {
        List<GraphEditorRemoveFromSelectionEventListener> ls = Hooks.of(GraphEditorRemoveFromSelectionEventListener.class);
        if (ls.isEmpty()) selectionController.removeFromSelection(element);
        for (GraphEditorRemoveFromSelectionEventListener l : ls) l.onGraphEditorRemoveFromSelection(graph, element);
    }

    public void clearSelection() {
        List<GraphEditorClearSelectionEventListener> ls = Hooks.of(GraphEditorClearSelectionEventListener.class);
        if (ls.isEmpty()) selectionController.clearSelection();
        for (GraphEditorClearSelectionEventListener l : ls) l.onGraphEditorClearSelection(graph);
    }

    private void addFocusListenerOnce(FocusListener f) {
        if (!Arrays.asList(getFocusListeners()).contains(f)) addFocusListener(f);
    }

    private void addKeyListenerOnce(KeyListener k) {
        if (!Arrays.asList(getKeyListeners()).contains(k)) addKeyListener(k);
    }

    /** Called by the graph when a vertex joins it; a selected one becomes the selection. */
    public void vertexAdded(Vertex v, boolean selected) {
        for (GraphEditorGraphChangedAddingVertexEventListener l : Hooks.of(GraphEditorGraphChangedAddingVertexEventListener.class))
            l.onGraphEditorAddingVertex(graph, this::addFocusListenerOnce, this::addKeyListenerOnce);
        if (selected) {
            clearSelection();
            List<GraphEditorGraphChangedAddingVertexSelectedEventListener> ls = Hooks.of(GraphEditorGraphChangedAddingVertexSelectedEventListener.class);
            if (ls.isEmpty()) selectionController.addToSelection(v);
            for (GraphEditorGraphChangedAddingVertexSelectedEventListener l : ls) l.onGraphEditorAddingVertexIsSelected(graph, v);
        }
        revalidate();
        repaint();
    }

    /** Called by the graph when a vertex leaves it. */
    public void vertexRemoved(Vertex v) {
        removeFromSelection(v);
        for (GraphEditorGraphChangedRemovingVertexEventListener l : Hooks.of(GraphEditorGraphChangedRemovingVertexEventListener.class))
            l.onGraphEditorRemovingVertex(graph, this::removeFocusListener, this::removeKeyListener);
        repaint();
    }

    /** Called when the graph closes. */
    public void graphClosed() {
        for (Iterator<? extends Vertex> it = graph.getVertices(); it.hasNext(); it.next())
            for (GraphEditorGraphClosedVertexCleanupEventListener l : Hooks.of(GraphEditorGraphClosedVertexCleanupEventListener.class))
                l.onGraphEditorVertexCleanup(graph, this::removeFocusListener, this::removeKeyListener);
        for (GraphEditorGraphClosedEventListener l : Hooks.of(GraphEditorGraphClosedEventListener.class))
            l.graphClosed(graph);
    }

    @Override
    public Dimension getPreferredSize() {
        int w = 400, h = 300;
        for (Iterator<? extends Vertex> it = graph.getVertices(); it.hasNext();) {
            Vertex v = it.next();
            w = Math.max(w, v.getX() + v.getWidth() + 40);
            h = Math.max(h, v.getY() + v.getHeight() + 40);
        }
        return new Dimension(w, h);
    }

    @Override
    protected void paintComponent(Graphics graphics) {
        Graphics2D g = (Graphics2D) graphics.create();
        g.setColor(getBackground());
        g.fillRect(0, 0, getWidth(), getHeight());
        boolean focus = hasFocus();
        for (Iterator<? extends Edge> it = graph.getEdges(); it.hasNext();)
            paintEdge(g, (Dependency) it.next(), focus);
        for (Iterator<? extends Vertex> it = graph.getVertices(); it.hasNext();)
            paintVertex(g, it.next(), focus);
        for (Iterator<? extends Vertex> it = graph.getVertices(); it.hasNext();) {
            Vertex v = it.next();
            if (v instanceof Moveable && ((Moveable) v).isDragging()) paintGhost(g, (Moveable) v, focus);
        }
        RubberBand rb = selectionController != null ? selectionController.getRubberBand() : null;
        if (rb != null) {
            boolean painted = false;
            for (GraphPainterPaintIntermediateDependencyEventListener l : Hooks.of(GraphPainterPaintIntermediateDependencyEventListener.class))
                if (painted = l.paintIntermediateDependency(g, rb, packageState())) break;
            if (!painted) {
                g.setColor(Color.BLACK);
                g.drawLine(rb.startPt.x, rb.startPt.y, rb.endPt.x, rb.endPt.y);
            }
        }
        g.dispose();
    }

    /** Every edge of a package is a dependency; with no painter from the hook it is a plain line. */
    public static void paintEdge(Graphics2D g, Dependency edge, boolean focus) {
        GraphPainterGetDependencyPainterEvent e = new GraphPainterGetDependencyPainterEvent();
        for (GraphPainterGetDependencyPainterEventListener l : Hooks.of(GraphPainterGetDependencyPainterEventListener.class))
            if (l.getDependencyPainter(edge, null, e)) break;
        if (e.getPainter() != null) {
            e.getPainter().paint(g, edge, focus);
        } else {
            Dependency.Line line = edge.computeLine();
            g.setColor(Color.BLACK);
            g.drawLine(line.from.x, line.from.y, line.to.x, line.to.y);
        }
    }

    private void paintVertex(Graphics2D g, Vertex v, boolean focus) {
        for (GraphPainterPaintVertexEventListener l : Hooks.of(GraphPainterPaintVertexEventListener.class))
            if (l.paintVertex(g, v, focus)) return;
        g.setColor(Color.WHITE);
        g.fillRect(v.getX(), v.getY(), v.getWidth(), v.getHeight());
        g.setColor(Color.BLACK);
        g.drawRect(v.getX(), v.getY(), v.getWidth(), v.getHeight());
        g.drawString(String.valueOf(v), v.getX() + 4, v.getY() + 16);
    }

    private void paintGhost(Graphics2D g, Moveable m, boolean focus) {
        for (GraphPainterPaintGhostVertexEventListener l : Hooks.of(GraphPainterPaintGhostVertexEventListener.class))
            if (l.paintGhostVertex(g, m, focus)) return;
        g.setColor(Color.GRAY);
        g.drawRect(m.getGhostX(), m.getGhostY(), m.getGhostWidth(), m.getGhostHeight());
    }
}
