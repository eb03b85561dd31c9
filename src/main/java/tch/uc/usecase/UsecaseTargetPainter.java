package tch.uc.usecase;

import bluej.Config;
import bluej.prefmgr.PrefMgr;
import bluej.utility.Utility;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.Area;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Rectangle2D;

import tch.comment.MoveableTarget;

/**
 * A class that knows how to draw a use-case target.
 */

public class UsecaseTargetPainter {
    /**
     * This is the length of the two diagonal resize strokes in the bottom-right corner.
     */
    private static final int HANDLE_SIZE = 20;

    // Graph view specification

    // colours for text
    private static final Color textcolor = Color.BLACK; // text
    // colors for frame
    private static final Color borderColor = Color.BLACK; // normal state
    // colors for background
    private static final Color bg = new Color(255, 230, 120);

    // standard font
    private static final Font standardFont = PrefMgr.getStandardFont();
    // end of Graph View Specification
    // ----------------------------------------------------------------------------------------------------------------

    // --- GHOST
    static final float alpha = 0.5f;
    /**
     * The ghost is drawn at 50% opacity over whatever is beneath it.
     */
    static AlphaComposite alphaComposite = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, alpha);

    // --- variables to support selection
    protected static final float strokeWidthDefault = 1.0f;
    protected static final float strokeWidthSelected = 2.0f;

    private static final float[] dash1 = { 5.0f, 2.0f };
    private static final BasicStroke dashedUnselected = new BasicStroke(strokeWidthDefault, BasicStroke.CAP_BUTT,
            BasicStroke.JOIN_MITER, 10.0f, dash1, 0.0f);
    private static final BasicStroke dashedSelected = new BasicStroke(strokeWidthSelected, BasicStroke.CAP_BUTT,
            BasicStroke.JOIN_MITER, 10.0f, dash1, 0.0f);
    private static final BasicStroke normalSelected = new BasicStroke(strokeWidthSelected);
    private static final BasicStroke normalUnselected = new BasicStroke(strokeWidthDefault);

    // temporary, selection stuff
    private BasicStroke dashedStroke;
    /**
     * These are set by computeStroke at the start of every paint. One painter instance is shared,
     * so they only hold the state of the last call.
     */
    private BasicStroke normalStroke;

    /**
     * Draw this target's "ghost" in a given graphics context. This is the shape
     * that is drawn when the target is being moved. It should only be called
     * between the start and end of a move.
     */
    public void paintGhost(Graphics2D g, UsecaseTarget usecaseTarget, boolean hasFocus) {
        Stroke orgStroke = g.getStroke();
        computeStroke(usecaseTarget, hasFocus);

        Composite oldComposite = g.getComposite();

        // Drawing uses the ghost position as its origin. The matching negative translate below
        // must stay in step with this one.
        g.translate(usecaseTarget.getGhostX(), usecaseTarget.getGhostY());
        int width = usecaseTarget.getGhostWidth();
        int height = usecaseTarget.getGhostHeight();

        // Raspberry Pi skips transparency. The set and the restore are guarded by the same test,
        // so the composite always ends as it started.
        if (!Config.isRaspberryPi())
            g.setComposite(alphaComposite);

        drawSkeleton(g, usecaseTarget, width, height, hasFocus);

        if (!Config.isRaspberryPi())
            g.setComposite(oldComposite);

        g.translate(-usecaseTarget.getGhostX(), -usecaseTarget.getGhostY());
        // Restore the caller's stroke, which computeStroke and drawSkeleton replace.
        g.setStroke(orgStroke);
    }

    /**
     * Draw this target in a given graphics context.
     */
    public void paint(Graphics2D g, UsecaseTarget usecaseTarget, boolean hasFocus) {
        Stroke orgStroke = g.getStroke();
        computeStroke(usecaseTarget, hasFocus);

        g.translate(usecaseTarget.getX(), usecaseTarget.getY());
        final int width = usecaseTarget.getWidth();
        final int height = usecaseTarget.getHeight();

        // The shadow is left out on Raspberry Pi.
        if (!Config.isRaspberryPi())
            drawShadow(g, width, height);

        drawSkeleton(g, usecaseTarget, width, height, hasFocus);

        g.translate(-usecaseTarget.getX(), -usecaseTarget.getY());
        g.setStroke(orgStroke);
    }

    class Skeleton extends Area {
        private Ellipse2D.Float circle;

        public Skeleton(int x, int y, int width, int height) {
            super();

            circle = new Ellipse2D.Float(x, y, width, height);
            add(new Area(circle));
        }
    }

    private Shape shape(int x, int y, int width, int height) {
        Skeleton skeleton = new Skeleton(x, y, width, height);
        return skeleton;
    }

    /**
     * Draw the target's skeleton
     */
    private void drawSkeleton(Graphics2D g, UsecaseTarget target, int width, int height, boolean hasFocus) {
        g.setPaint(bg);

        g.setColor(borderColor);
        g.setStroke(normalStroke);
        // Only the outline is drawn: an ellipse inscribed in the width x height box.
        g.draw(shape(0, 0, width, height));

        if (isSelected(target, hasFocus)) {
            // draw resizing handle
            g.setStroke(normalUnselected);
            // For 100x50, the lines run from (78,50) to (100,28) and from (82,50) to (100,32).
            g.drawLine(width - HANDLE_SIZE - 2, height, width, height - HANDLE_SIZE - 2);
            g.drawLine(width - HANDLE_SIZE + 2, height, width, height - HANDLE_SIZE + 2);
        }

        // text
        g.setFont(standardFont);
        g.setColor(textcolor);
        int x = 0;
        int y = 0;

        String id = target.getDisplayName();
        Rectangle2D idBound = g.getFontMetrics().getStringBounds(id, g);
        // The id is centred in a top band as tall as its own text. The band is never narrower than
        // the id.
        Utility.drawCentredText(g, id, x, y, Math.max((int) idBound.getWidth(), width), (int) idBound.getHeight());
        y += idBound.getHeight();
        // The description is placed below the id, in the remaining height. For example, with a
        // height of 50 and an id 15 high, the text band starts at y=15 and is 35 high.
        height -= idBound.getHeight();

        String txt = target.getText();
        Rectangle2D txtBound = g.getFontMetrics().getStringBounds(txt, g);
        // The text band is never smaller than the text itself.
        Utility.drawCentredText(g, txt, x, y, Math.max((int) txtBound.getWidth(), width), Math.max((int) txtBound.getHeight(), height));
    }

    /**
     * Draw the shadow of the target's skeleton
     */
    private void drawShadow(Graphics2D g, int width, int height) {
        // There are five outlines, fading from alpha 20 to 5.
        final int[] shadowAlphas = { 20, 15, 10, 5, 5 };
        for (int i = 0; i < shadowAlphas.length; ++i) {
            g.setColor(new Color(0, 0, 0, shadowAlphas[i]));
            // Each ring grows by 2i-1 from the same origin, so it spreads right and down. At width
            // 100, ring 0 is 99 wide and ring 4 is 107 wide.
            g.draw(shape(0, 0, width + 2 * i - 1, height + 2 * i - 1));
        }
    }

    // Selection
    /**
     * does some java 2d trickery to get a nice selection rectangle with dashed
     * lines should not be called from outside this class or it's subclasses
     */
    protected void computeStroke(MoveableTarget target, boolean hasFocus)

    {
        if (isSelected(target, hasFocus)) {
            dashedStroke = dashedSelected;
            normalStroke = normalSelected;
        } else {
            dashedStroke = dashedUnselected;
            normalStroke = normalUnselected;
        }
    }

    protected boolean isSelected(MoveableTarget target, boolean hasFocus) {
        // The figure counts as selected only when the target is selected and the editor also has
        // focus. Selected outlines are drawn 2 px wide.
        return (target.isSelected() && hasFocus);
    }
}
