/*
 * Draws comment notes on the diagram as a yellow sheet with a folded top-right corner, its text
 * and a dashed line to the host target. A full paint draws the shadow, then the sheet, then the
 * line, all in absolute coordinates. A ghost paint draws only the sheet, half transparent, at the
 * drag position and size. Both paths first pick the strokes through computeStroke, which sets two
 * instance fields that drawSkeleton reads, so that call must come before drawing.
 */
package tch.comment;

import bluej.Config;
import bluej.graph.Moveable;
import bluej.pkgmgr.target.Target;
import bluej.prefmgr.PrefMgr;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Stroke;

public class CommentTargetPainter {
    private static final int HANDLE_SIZE = 20;
    private static final String STEREOTYPE_OPEN = "<<";
    private static final String STEREOTYPE_CLOSE =  ">>";

    public enum Layer
    {
        BACKGROUND, FOREGROUND
    }

    // the colour for drawing class names
    private final static Color textcolor = Color.BLACK;

    // the border colour for classes
    private final static Color borderColor = Color.BLACK;

    // the default colour of the stripe of classes
    private final static Color stripeColor = new Color(158, 139, 116);

    // image of the broken symbol
    private static final Image brokenImage = Config
            .getFixedImageAsIcon("broken-symbol.png").getImage();

    // fonts for drawing on diagram
    private static final Font targetFont = PrefMgr.getTargetFont();
    private static final Font standardFont = PrefMgr.getStandardFont();

    protected static final float strokeWidthDefault = 1.0f;
    protected static final float strokeWidthSelected = 2.0f;

    private static final float[] dash1 = { 5.0f, 2.0f };
    private static final BasicStroke dashedUnselected = new BasicStroke(
            strokeWidthDefault, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER,
            10.0f, dash1, 0.0f);
    private static final BasicStroke dashedSelected = new BasicStroke(
            strokeWidthSelected, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER,
            10.0f, dash1, 0.0f);
    private static final BasicStroke normalSelected = new BasicStroke(
            strokeWidthSelected);
    private static final BasicStroke normalUnselected = new BasicStroke(
            strokeWidthDefault);

    /**
     * Fill colour of the sheet and its folded corner.
     */
    private static final Color bg = new Color(255, 230, 120);
    // height of a line of target text
    static final int TEXT_HEIGHT =
            Integer.parseInt(Config.getPropString("bluej.target.fontsize")) + 4;
    static final int TEXT_BORDER = 4;
    static final float alpha = 0.5f;
    /**
     * Draws ghosts at half opacity over what is already painted.
     */
    static AlphaComposite alphaComposite = AlphaComposite.getInstance(
            AlphaComposite.SRC_OVER, alpha);

    /**
     * Filled by computeStroke before each paint; there is no per-note copy, so a stale value would
     * come from the last note painted.
     */
    private BasicStroke dashedStroke;
    private BasicStroke normalStroke;


    public void paint(Graphics2D g, Target target, boolean hasFocus)
    {
        // The caller's stroke is restored at the end, because both the outline and the line change
        // it.
        Stroke orgStroke = g.getStroke();
        CommentTarget commentTarget = (CommentTarget)target;

        computeStroke(commentTarget, hasFocus);


        // Shifts the origin to the note's corner, so shadow and sheet are drawn from (0, 0).
        g.translate(commentTarget.getX(), commentTarget.getY());
        int width = commentTarget.getWidth();
        int height = commentTarget.getHeight();
        if (!Config.isRaspberryPi()) {
            drawShadow(g, width, height);
        }

        drawSkeleton(g, commentTarget, width, height, hasFocus);

        // The translation is undone before the line is drawn, because computeLine returns absolute
        // diagram points.
        g.translate(-commentTarget.getX(), -commentTarget.getY());
        Point[] points = commentTarget.computeLine();
        // computeLine gives null when the note has no host, and then no line is drawn.
        if (points != null) {
            Point pFrom = points[0];
            Point pTo = points[1];
            g.setStroke(dashedStroke);
            g.drawLine(pFrom.x, pFrom.y, pTo.x, pTo.y);
        }
        g.setStroke(orgStroke);
    }

    public void paintGhost(Graphics2D g, Moveable target, boolean hasFocus) {
        Stroke orgStroke = g.getStroke();
        CommentTarget commentTarget = (CommentTarget)target;
        computeStroke(commentTarget, hasFocus);

        Composite oldComposite = g.getComposite();
        // The ghost uses the drag position and size, not the committed ones, and gets no shadow
        // and no host line.
        g.translate (commentTarget.getGhostX(), commentTarget.getGhostY());

        int width = commentTarget.getGhostWidth();
        int height = commentTarget.getGhostHeight();

        // Only modify the composite on non Raspberry Pi devices
        if (!Config.isRaspberryPi()) {
            g.setComposite(alphaComposite);
        }

        drawSkeleton(g, commentTarget, width, height, hasFocus);

        if (!Config.isRaspberryPi()) {
            g.setComposite(oldComposite);
        }

        g.translate(-commentTarget.getGhostX(), -commentTarget.getGhostY());

        g.setStroke(orgStroke);

    }

    /**
     * Nine points trace the outline, including the fold. With x = y = 0, width 140, height 60 and
     * c = 20 they are (0,0), (120,0), (120,20), (140,20), (120,0), (120,20), (140,20), (140,60),
     * (0,60). The edge from (140,20) back to (120,0) draws the fold's diagonal, and the path
     * returns to draw the fold's edges again before it runs down the right side.
     */
    public Polygon shape (int x, int y, int width, int height)
    {
        // NE CORNER
        int c =HANDLE_SIZE;

        int [] xPoints = {
                x,
                x+width-c,
                x+width-c,
                x+width,
                x+width-c,
                x+width-c,
                x+width,
                x+width,
                x
        };

        int [] yPoints = {
            y,
            y,
            y+c,
            y+c,
            y,
            y+c,
            y+c,
            y+height,
            y+height

        };

        int nPoints = xPoints.length;

        Polygon p = new Polygon(xPoints, yPoints, nPoints);

        return p;
    }


    /** Paints the comment shape, the resize handle when selected, and the text.
     * The strokes should already be computed
     *
     * @param g Graphics2D
     * @param commentTarget CommentTarget
     * @param width int
     * @param height int
     * @param hasFocus boolean
     */
   private void drawSkeleton(Graphics2D g, CommentTarget commentTarget, int width, int height, boolean hasFocus)
    {


       // Fill
       g.setPaint(bg);
       // The sheet is filled before its outline, so the border stays visible on top.
       g.fillPolygon(shape (0, 0, width, height ));

       // draw class outer border
       g.setColor(borderColor);
       g.setStroke(normalStroke);
       g.drawPolygon(shape (0, 0, width, height ));

       // A selected note shows a resize grip of two short diagonals in its bottom-right corner,
       // always in the thin stroke. For width 140 and height 60 they run from (118,60) to (140,38)
       // and from (122,60) to (140,42).
       if (isSelected(commentTarget, hasFocus))
            {
                g.setStroke(normalUnselected);
                g.drawLine (width - HANDLE_SIZE -2, height, width, height - HANDLE_SIZE -2);
                g.drawLine (width - HANDLE_SIZE +2, height, width, height - HANDLE_SIZE +2);

            }

       // Draw text
       g.setFont(standardFont);
       // The text is drawn in a copy of the graphics clipped to the width minus the fold column,
       // so lines stop before the fold. Lines below the bottom edge are cut off.
       Graphics boundedG = g.create(0, 0, width - HANDLE_SIZE, height);
       boundedG.setColor(textcolor);
       // y is raised by one font height before each line is drawn, so the first baseline sits at 4
       // plus the font height.
       int x = 6, y = 4;
       String text = commentTarget.getText();
       // Empty text splits into one empty line, so nothing shows; trailing newlines are dropped by
       // split.
       for (String line: text.split("\n"))
            boundedG.drawString(line ,x, (y += boundedG.getFontMetrics().getHeight()));
       // The clipped copy is disposed here; the caller's graphics keeps its own state.
       boundedG.dispose();


    }


    /**
     * Update the Strokes in: dashedStroke and normalStroke
     * @param commentTarget not null
     */
    protected void computeStroke(CommentTarget commentTarget, boolean hasFocus)
    {

        if (isSelected(commentTarget, hasFocus))
        {
            dashedStroke = dashedSelected;
            normalStroke = normalSelected;
        }
        else
        {
            dashedStroke = dashedUnselected;
            normalStroke = normalUnselected;
        }
    }



    protected boolean isSelected(CommentTarget commentTarget, boolean hasFocus)
    {

        // Selection counts only when the note is selected and the diagram has focus, so an
        // unfocused diagram draws every note as unselected.
        return commentTarget.isSelected() && hasFocus;
    }

   /**
    * Draw a shadow of the correct shape around the class
    * @param g Graphics2D
    * @param width int
    * @param height int
    */
    private void drawShadow(Graphics2D g, int width, int height)
   {
       // Five fills, each one 2 pixels larger and fainter, are drawn before the sheet, which later
       // covers all but their outer edges. Since the origin stays fixed, the shadow shows only
       // below and to the right: i = 0 fills width - 1 by height - 1, and i = 4 fills width + 7 by
       // height + 7.
       int [] shadowAlphas = {20, 15, 10, 5, 5};

       for(int i = 0; i < shadowAlphas.length; i++)
       {
           g.setColor(new Color(0, 0, 0, shadowAlphas[i]));
           g.fillPolygon(shape (0, 0, width+2*i-1, height+2*i-1 ));
       }

   }



}
