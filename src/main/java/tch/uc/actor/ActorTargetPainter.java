/*
 * Draws an actor as a stick figure in the target's local coordinates. paint translates to the
 * target's position and draws a shadow (except on Raspberry Pi) and the figure. paintGhost draws
 * the same figure at the ghost position and size, at half opacity. computeStroke must run before
 * drawSkeleton, because drawSkeleton reads the stroke that it stores. Both paint methods undo
 * their translation and restore the original stroke.
 */
package tch.uc.actor;

import bluej.Config;
import bluej.graph.Moveable;
import bluej.pkgmgr.target.Target;
import bluej.prefmgr.PrefMgr;
import bluej.utility.Utility;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.Area;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;

import tch.comment.MoveableTarget;

public class ActorTargetPainter
{
    public static enum Layer { BACKGROUND, FOREGROUND }
    
    /**
     * Length of the two diagonal resize marks in the bottom-right corner.
     */
    private static final int HANDLE_SIZE = 20;
    
    private static final String STEREOTYPE_OPEN = "<<";
    private static final String STEREOTYPE_CLOSE = ">>";
    
    private static final Color textcolor = Color.BLACK;               // colour for text
    
    private static final Color borderColor = Color.BLACK;

    private static final Color stripeColor = new Color(158, 139, 116);
    
 // image icon:  broken-symbol.png
    private static final Image brokenImage = 
        Config.getFixedImageAsIcon("broken-symbol.png").getImage();
    
    private static final Font targetFont = PrefMgr.getTargetFont();
    private static final Font standardFont = PrefMgr.getStandardFont();

    protected static final float strokeWidthDefault  = 1.0f;
    protected static final float strokeWidthSelected = 2.0f;
    
    private static final float[] dash1 = {5.0f,2.0f};
    private static final BasicStroke dashedUnselected = new BasicStroke(strokeWidthDefault, BasicStroke.CAP_BUTT,
            BasicStroke.JOIN_MITER,
            10.0f, dash1, 0.0f);
    private static final BasicStroke dashedSelected = new BasicStroke(strokeWidthSelected, BasicStroke.CAP_BUTT,
            BasicStroke.JOIN_MITER,
            10.0f, dash1, 0.0f);
    private static final BasicStroke normalSelected = new BasicStroke(strokeWidthSelected);
    private static final BasicStroke normalUnselected = new BasicStroke(strokeWidthDefault);

    // background colour
    private static final Color bg = new Color(255, 230, 120);

    /**
     * Integer.parseInt throws NumberFormatException if the font size property is not a whole
     * number.
     */
    static final int TEXT_HEIGHT = Integer.parseInt(Config.getPropString("bluej.target.fontsize")) + 4;
    static final int TEXT_BORDER = 4;                   // thickness of border in interface
    
    static final float alpha = 0.5f;
    
    /**
     * Source-over blending at 50% opacity, applied to ghosts.
     */
    static AlphaComposite alphaComposite = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.5f);

    /**
     * Set by computeStroke for the current paint call, before drawSkeleton uses it.
     */
    private BasicStroke dashedStroke;
    private BasicStroke normalStroke;
    
    /**
     * Paint a target.
     * 
     * @param g  the graphic context to draw with
     * @param target  the target to paint
     */
    public void paint( Graphics2D g, Target target, boolean hasFocus )
    {
        // Saved so the stroke changes made during drawing do not leak to the caller.
        Stroke orgStroke = g.getStroke();
        
        ActorTarget actorTarget = (ActorTarget) target;
        
        computeStroke( actorTarget, hasFocus );
        // After the translation the figure is drawn from (0,0); the matching translation below
        // restores the origin.
        g.translate( actorTarget.getX(), actorTarget.getY() );
        
        int width = actorTarget.getWidth();
        int height = actorTarget.getHeight();
        
         //specially for raspberry pi - no shadow
        if( !Config.isRaspberryPi() ) drawShadow( g, width, height );
        drawSkeleton( g, actorTarget, width, height, hasFocus );
        
        g.translate( -actorTarget.getX(), -actorTarget.getY() );
        g.setStroke( orgStroke );
    }
    
    public void paintGhost( Graphics2D g, Moveable target, boolean hasFocus )
    {
        Stroke orgStroke = g.getStroke();
        
        ActorTarget actorTarget = (ActorTarget) target;
        
        computeStroke( actorTarget, hasFocus );
        
        Composite oldComposite = g.getComposite();
        
        g.translate( actorTarget.getGhostX(), actorTarget.getGhostY() );
        int width = actorTarget.getGhostWidth();
        int height = actorTarget.getGhostHeight();
        
        //specially for raspberry pi - no transparency
        if( !Config.isRaspberryPi() ) g.setComposite( alphaComposite );
        drawSkeleton( g, actorTarget, width, height, hasFocus );
        if( !Config.isRaspberryPi() ) g.setComposite( oldComposite );
        
        g.translate( -actorTarget.getGhostX(), -actorTarget.getGhostY() );
        g.setStroke( orgStroke );
    }
    
    class Skeleton extends Area
    {
        private Ellipse2D.Float circle;
        private Rectangle2D.Float hand;
        private Rectangle2D.Float body;
        
        public Skeleton( int x, int y, int width, int height )
        {
            // With the 40 by 52 area passed from drawSkeleton, length is 52/5*3 = 30, because
            // integer division truncates before multiplying. The head is a 30 by 30 circle at x=5.
            int length = Math.max( width, height )/5*3;
            circle = new Ellipse2D.Float( x+width/2-length/2, y, length, length );
            
            // The body is a 0.5-wide bar from the bottom of the head (y=30) with height 52-30=22.
            // The arm bar sits at y = 30 + 22/5*2 = 38.
            int bodyH = height - length;
            body = new Rectangle2D.Float( (float)circle.getCenterX(), y + length, 0.5f, bodyH );
            hand = new Rectangle2D.Float( x, y + length + bodyH/5*2, x + width, 0.5f );
            
            add( new Area( circle ) );
            add( new Area( body ) );
            add( new Area( hand ) );
        }
    }
    
    private Shape shape( int x, int y, int width, int height )
    {
        return new Skeleton( x, y, width, height );
    }
    
    private void drawSkeleton( Graphics2D g, ActorTarget actorTarget, int width, int height, boolean hasFocus )
    {
        g.setPaint( bg );
        g.setColor( borderColor );
        g.setStroke( normalStroke );
        
        // Head, body and arms fill the top two-thirds; for height 80 that is 80/3*2 = 52. The legs
        // run from the body's end to both bottom corners.
        Shape body   = shape( 0, 0, width, height/3*2);
        Line2D lLeg = new Line2D.Float( width/2, height/3*2, 0, height );
        Line2D rLeg = new Line2D.Float( width/2, height/3*2, width, height );
        
        g.draw( body );
        g.draw( lLeg );
        g.draw( rLeg);
        
        // resize handle
        if ( isSelected( actorTarget, hasFocus ) ) {
            g.setStroke( normalUnselected );
            g.drawLine( width - HANDLE_SIZE - 2, height, width, height - HANDLE_SIZE - 2 );
            g.drawLine( width - HANDLE_SIZE + 2, height, width, height - HANDLE_SIZE + 2 );
        }
        
        g.setFont(standardFont);
        g.setColor(textcolor);
        
        int x = 0;
        // The label starts at the figure's bottom edge.
        int y = height;
        
        String text = actorTarget.getDisplayName();
        Rectangle2D txtBound = g.getFontMetrics().getStringBounds( text, g );
        // The centring width is the larger of the text width and the figure width.
        Utility.drawCentredText( g, text, x, y, Math.max( (int) txtBound.getWidth(), width ), (int) txtBound.getHeight() );
    }

	protected void computeStroke(MoveableTarget target, boolean hasFocus) {
        // The selected pair uses 2.0 width and the unselected pair uses 1.0; the dashed and solid
        // strokes switch together.
        if (isSelected(target, hasFocus)) {
            dashedStroke = dashedSelected;
            normalStroke = normalSelected;
        } else {
            dashedStroke = dashedUnselected;
            normalStroke = normalUnselected;
        }
    }

    protected boolean isSelected(MoveableTarget target, boolean hasFocus)
    {
        // Selection alone is not enough: the editor must also have focus.
        return (target.isSelected() && hasFocus);
    }
    
    private void drawShadow(Graphics2D g, int width, int height) {
        // Alpha values out of 255 for five shadow layers, fading from 20 to 5.
        final int[] alphas = new int[]{ 20, 15, 10, 5, 5 };
        for ( int i = 0; i < 5; ++i )
            g.setColor(new Color(0, 0, 0, alphas[i]));
    }
}
