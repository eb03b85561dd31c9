/*
 * Builds comment notes when targets are created by type name, and sends the painting of comment
 * notes to one shared painter. Each listener method returns true only when it handled a comment
 * note; it returns false for anything else so the caller can try other handlers.
 */
package tch.comment;

import bluej.graph.Moveable;
import bluej.graph.Vertex;
import bluej.pkgmgr.target.Target;

import ralrorio.pkgmgr.graphPainter.GraphPainterPaintGhostVertexEventListener;
import ralrorio.pkgmgr.graphPainter.GraphPainterPaintVertexEventListener;
import ralrorio.pkgmgr.target.TargetInstantiationEvent;
import ralrorio.pkgmgr.target.TargetInstantiationEventListener;

import java.awt.Graphics2D;

public class CommentTargetManager implements TargetInstantiationEventListener, GraphPainterPaintVertexEventListener, GraphPainterPaintGhostVertexEventListener{
    /**
     * One static painter serves every note, so its stroke fields are reset on each paint call
     * rather than kept per note.
     */
    private static final CommentTargetPainter commentTargetPainter = new CommentTargetPainter();

    @Override
    public boolean instantiateTarget(Target instantiation, bluej.pkgmgr.Package packageObj, String identifierName, String type, int action, String template, TargetInstantiationEvent event) {

        // Only the exact type name "CommentTarget" is claimed; the instance is handed back through
        // the event before the method returns true.
        if (type.equals("CommentTarget")) {
            CommentTarget inst = new CommentTarget(packageObj, identifierName);
            event.setInstantiation(inst);
            // For any other action value the note is built and returned but left out of the
            // package.
            if (action == 1) {
                // the target is added to the package only for action 1
                packageObj.addTarget(inst);
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean paintGhostVertex(Graphics2D g, Moveable vertex, boolean hasFocus) {
        if (vertex instanceof CommentTarget) {
            commentTargetPainter.paintGhost(g, vertex, hasFocus);
            return true;
        }

        // Not here to paint!
        return false;
    }

    @Override
    public boolean paintVertex(Graphics2D g, Vertex vertex, boolean hasFocus) {
        if(vertex instanceof CommentTarget) {
            commentTargetPainter.paint(g, (Target)vertex, hasFocus);
            return true;
        }

        // Not here to paint!
        return false;
    }

}
