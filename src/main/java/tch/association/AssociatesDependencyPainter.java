/*
 * Draws an association as an orthogonal path of horizontal and vertical segments: it leaves the
 * source vertically and enters the destination horizontally. paint picks stroke and fonts by
 * selection, draws an optional arrow head, an optional diamond at each end, then a 15-pixel stub
 * from each end, optional jogs, and two middle segments joining the stubs. Endpoint variables are
 * moved forward after each piece, so each later piece starts where the previous one ended. Labels
 * are measured and positioned beside the stubs first and painted last so they lie over the lines.
 * paintIntermediateDependency draws the rubber band while an association is picked, and
 * getPopupMenuPosition places a menu near the destination.
 */
package tch.association;

import bluej.Config;
import bluej.graph.RubberBand;
import bluej.pkgmgr.dependency.Dependency;
import bluej.pkgmgr.graphPainter.DependencyPainter;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.geom.Rectangle2D;

/**
 * Paints an association as an orthogonal line between two targets, with
 * optional arrow heads, strongness diamonds, roles and multiplicities.
 */
public class AssociatesDependencyPainter
    implements DependencyPainter
{
    
    protected static final float strokeWidthDefault = 1.0f;
    protected static final float strokeWidthSelected = 2.0f;
    
    /**
     * Used both as arrow-head length and as half the length of an end diamond.
     */
    static final int ARROW_SIZE = 10;
    // NB: Make this less than 90 degrees.
    static final double ARROW_ANGLE = Math.PI / 6.0;
    
    /**
     * Blue marks a combined association; other associations are black.
     */
    private static final Color normalCombinedColour = new Color(0, 75, 255, 255);
    private static final Color normalColour = Color.BLACK;
    private static final Color selectedColour = Color.WHITE;
    /**
     * Translucent black drawn behind labels only when the association is selected.
     */
    private static final Color selectedBgColour = new Color(0,0,0,125);
    
    private static final BasicStroke normalSelected =
        new BasicStroke(strokeWidthSelected);
    private static final BasicStroke normalUnselected =
        new BasicStroke(strokeWidthDefault);

    private static final Font fontRole = Config.getFont("bluej.font", "SansSerif", 9);
    private static final Font fontRoleSelected = Config.getFont("bluej.target.font", "SansSerif-bold", 10);
    private static final Font fontMulti = Config.getFont("bluej.font", "SansSerif", 9);
    private static final Font fontMultiSelected = Config.getFont("bluej.target.font", "SansSerif-bold", 10);

    /**
     * Construct a DependencyPainter.
     */
    public AssociatesDependencyPainter()
    {
    }
    
    /**
     * Paint a dependency.
     */
    public void paint(Graphics2D g,Dependency d,boolean hasFocus)
    {
        // Only AssociatesDependency instances are accepted; anything else throws.
        if (!(d instanceof AssociatesDependency))
            throw new IllegalArgumentException("Not a AssociatesDependency");

        Stroke oldStroke = g.getStroke();
        AssociatesDependency aso = (AssociatesDependency)d;
        
        Stroke normalStroke;
        Font font = null, fontM = null;
        // The bold, thicker look needs both the dependency selected and the diagram focused.
        boolean selected = aso.isSelected() && hasFocus;
        if (selected) {
            normalStroke = normalSelected;
            font = fontRoleSelected;
            fontM = fontMultiSelected;
        } else {
            normalStroke = normalUnselected;
            font = fontRole;
            fontM = fontMulti;
        }

        g.setStroke(normalStroke);
        int src_x = aso.getSourceX();
        int src_y = aso.getSourceY();
        int dst_x = aso.getDestX();
        int dst_y = aso.getDestY();
        // A combined arrow, standing for several links between the same two classes, is blue.
        Color lineColour = aso.isCombined()? normalCombinedColour: normalColour;
        g.setColor(lineColour);
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_ON);
        //draw head (towards destination, or towards source)------------------------------
        if(aso.direction() == AssociatesDependency.DIRECTION_FROM_TO){
        	int delta_x = aso.isEndLeft()? -ARROW_SIZE: ARROW_SIZE;
        	g.drawLine(dst_x, dst_y, dst_x + delta_x, dst_y + 4);
        	g.drawLine(dst_x, dst_y, dst_x + delta_x, dst_y - 4);
        } else if (aso.direction() == AssociatesDependency.DIRECTION_TO_FROM){
        	int delta_y = aso.isStartTop()? -ARROW_SIZE: ARROW_SIZE;
        	g.drawLine(src_x, src_y, src_x + 4, src_y + delta_y);
        	g.drawLine(src_x, src_y, src_x - 4, src_y + delta_y);
        }
        //Draw from-body (aggregation: outlined diamond, composition: filled diamond)------------------------------
        int[] fxd = new int[4];
        int[] fyd = new int[4];
        int[] txd = new int[4];
        int[] tyd = new int[4];
        
        int delta;
        
        // The source diamond points vertically: tip at the source, widest 6 pixels either side one
        // ARROW_SIZE out, far tip 2·ARROW_SIZE out. Example: src_y 200 on a top start gives far
        // tip 180, and with a diamond src_y moves to 180 so the line starts past it.
        delta = aso.isStartTop()? -ARROW_SIZE: ARROW_SIZE;
        {
        	fxd[0] = src_x; fyd[0] = src_y;//src point
        	fxd[1] = src_x + 6; fyd[1] = src_y + delta;
        	fxd[2] = src_x; fyd[2] = src_y + delta * 2;
        	fxd[3] = src_x - 6; fyd[3] = src_y + delta;
        	if(aso.strongnessFrom() != AssociatesDependency.STRONGNESS_NONE){
        		src_y += delta * 2;
        	}
        	if(aso.strongnessFrom() == AssociatesDependency.STRONGNESS_AGGREGATION){
        		g.drawPolygon(fxd, fyd, 4);
        	}else if(aso.strongnessFrom() == AssociatesDependency.STRONGNESS_COMPOSITION){
        		g.fillPolygon(fxd, fyd, 4);
        		// The selected outline here uses isSelected alone, without the focus test used for
        		// stroke and fonts.
        		if(aso.isSelected())
        			g.drawPolygon(fxd, fyd, 4);
        	}
        }
        //draw to-body------------------------------------------------------------------------------------
        delta = aso.isEndLeft()? -ARROW_SIZE: ARROW_SIZE;
        {
        	txd[0] = dst_x; tyd[0] = dst_y;//src point
        	txd[1] = dst_x + delta; tyd[1] = dst_y + 6;
        	txd[2] = dst_x + 2*delta; tyd[2] = dst_y;
        	txd[3] = dst_x + delta; tyd[3] = dst_y - 6;
        	if(aso.strongnessTo() != AssociatesDependency.STRONGNESS_NONE){
        		dst_x += 2*delta;
        	}
        	if(aso.strongnessTo() == AssociatesDependency.STRONGNESS_AGGREGATION){
        		g.drawPolygon(txd, tyd, 4);
        	}else if(aso.strongnessTo() == AssociatesDependency.STRONGNESS_COMPOSITION){
        		g.fillPolygon(txd, tyd, 4);
        		if(aso.isSelected())
        			g.drawPolygon(txd, tyd, 4);
        	}
        }
        //Draw top-left corner-----------------------------------------------------------------------------
		int fMultX = 0, fMultY = 0, fMultW = 0, fMultH = 0, fMultBgX = 0, fMultBgY = 0;
		int sRoleX, sRoleY, sRoleW, sRoleH, sRoleBgX, sRoleBgY;
		int tMultX, tMultY, tMultW, tMultH, tMultBgX, tMultBgY;
		int tRoleX, tRoleY, tRoleW, tRoleH, tRoleBgX, tRoleBgY;
		boolean fMultDraw, fRoleDraw, tMultDraw, tRoleDraw;
        Rectangle2D rBound;
        {
        	int range = 15;
        	// A 15-pixel vertical stub continues from the source in the start direction, and src_y
        	// becomes its end so the labels and later segments anchor there.
        	int corner_y = src_y + (aso.isStartTop()? -range: range); 
        	g.drawLine(src_x, corner_y, src_x, src_y); 
        	src_y = corner_y;
        	
        	fMultDraw = aso.isShowLabel() && ! aso.multiFrom().isEmpty();
        	if (fMultDraw) {
        		g.setFont(fontM);
        		rBound = g.getFontMetrics().getStringBounds(aso.multiFrom(), g);
        		fMultW = (int) rBound.getWidth();
        		fMultH = (int) rBound.getHeight();
        		fMultBgX = src_x + 1;
        		// Multiplicity sits right of the stub and role left of it; for a top start the
        		// text baseline is 10 below the stub end, otherwise 2 above.
        		fMultBgY = src_y - (aso.isStartTop()? 0: 12);
        		fMultX = src_x + 3;
        		fMultY = src_y + (aso.isStartTop()? 10: -2);
        		g.drawString(aso.multiFrom(), fMultX, fMultY);
        	}
        	fRoleDraw = aso.isShowLabel() && ! aso.roleFrom().isEmpty();
        	sRoleX = 0;
        	sRoleY = 0;
        	sRoleW = 0;
        	sRoleH = 0;
        	sRoleBgX = 0;
        	sRoleBgY = 0;
        	if(fRoleDraw){
        		g.setFont(font);
        		rBound = g.getFontMetrics().getStringBounds(aso.roleFrom(), g);
        		sRoleW = (int) rBound.getWidth();
        		sRoleH = (int) rBound.getHeight();
        		sRoleBgX = src_x - 4 - sRoleW;
        		sRoleBgY = src_y - (aso.isStartTop()? 0: 12);//Background y position
        		sRoleX = src_x - 2 - sRoleW;
        		sRoleY = src_y + (aso.isStartTop()? 10: -2);//Text y position
        	}
        }
        //Draw bottom-right corner-------------------------------------------------------------------------------
        {
        	g.setColor(lineColour);
        	int range = 15;
        	
        	// A 15-pixel horizontal stub leads into the destination, and dst_x becomes its far
        	// end.
        	int corner_x = dst_x + (aso.isEndLeft()? -range: range);
        	g.drawLine(corner_x, dst_y, dst_x, dst_y);
        	dst_x = corner_x;

        	tMultDraw = aso.isShowLabel() && ! aso.multiTo().isEmpty();
        	tMultX = 0;
        	tMultY = 0;
        	tMultW = 0;
        	tMultH = 0;
        	tMultBgX = 0;
        	tMultBgY = 0;
        	if (tMultDraw) {
        		g.setFont(fontM);
        		rBound = g.getFontMetrics().getStringBounds(aso.multiTo(), g);
        		tMultW = (int) rBound.getWidth();
        		tMultH = (int) rBound.getHeight();
        		// At the destination the multiplicity goes above the stub and the role below it
        		// (baseline dst_y+9), both shifted onto the stub's side when the end is on the
        		// left.
        		tMultBgX = dst_x - (aso.isEndLeft()? tMultW-1: 7);
                tMultBgY = dst_y - 13;
        		tMultX = dst_x - (aso.isEndLeft()? tMultW-4: 4);
        		tMultY = dst_y - 2;
        	}
        }
        // draw to-role--------------------------------------------------------------
        {
        	tRoleDraw = aso.isShowLabel() && ! aso.roleTo().isEmpty();
        	tRoleX = 0;
        	tRoleY = 0;
        	tRoleW = 0;
        	tRoleH = 0;
        	tRoleBgX = 0;
        	tRoleBgY = 0;
        	if (tRoleDraw) {
        		g.setFont(font);
        		rBound = g.getFontMetrics().getStringBounds(aso.roleTo(), g);
        		tRoleH = (int) rBound.getHeight();
        		tRoleW = (int) rBound.getWidth();
        		tRoleBgX = dst_x - (aso.isEndLeft()? tRoleW+8: -3);
        		tRoleBgY = dst_y - 1;
                tRoleX = dst_x - (aso.isEndLeft()? tRoleW+5: -5);
        		tRoleY = dst_y + 9;
        	}
        }
        // When the source stub already points away from the destination's height, going straight
        // vertical would run back over it, so a horizontal jog is drawn first. Example: src_x 100,
        // dst_x 300, end on the left: corner 200+15 = 215, kept by min at or before dst_x.
        if(src_y != dst_y && aso.isStartTop() == (src_y < dst_y)){
        	int range = ARROW_SIZE*3/2;
        	int corner_x = (src_x + dst_x)/2 + (aso.isEndLeft()? +range: -range);
        	corner_x = aso.isEndLeft()? Math.min(dst_x, corner_x): Math.max(dst_x, corner_x);
        	
        	g.setColor(lineColour);
        	g.drawLine(src_x, src_y, corner_x, src_y);
        	src_x = corner_x;
        }
        // Same idea at the destination: if the stub points away from the source, a vertical jog at
        // dst_x reaches a corner 15 past the midpoint, clamped so it never passes src_y.
        if(src_x != dst_x && aso.isEndLeft() == (src_x > dst_x)){
        	int range = ARROW_SIZE*3/2;
            int corner_y = (src_y + dst_y)/2  + (aso.isStartTop()? +range: -range);
            corner_y = aso.isStartTop()? Math.min(src_y, corner_y): Math.max(src_y, corner_y);
            g.setColor(lineColour);
            g.drawLine(dst_x, corner_y, dst_x, dst_y);
            dst_y = corner_y;
        }
        //draw middle lines---------------------------------------------
    	g.setColor(lineColour);
        	// The remaining gap is closed by an L: vertical at src_x to dst_y, then horizontal to
        	// dst_x.
        	g.drawLine(src_x, src_y, src_x, dst_y);
        	g.drawLine(src_x, dst_y, dst_x, dst_y);

        //draw from-multiplicity---------------------------------------------------
        if(fMultDraw){
    		g.setFont(fontM);
        	if(selected){
        		g.setColor (selectedBgColour);
        		g.fillRoundRect(fMultBgX,fMultBgY,fMultW + 4,fMultH + 4, 13, 13);
        		g.setColor (selectedColour);
        	}else{
        		g.setColor (normalColour);
        	}
        	g.drawString(aso.multiFrom(), fMultX, fMultY);
        }

        //draw from-role-----------------------------------------------------------
        if(fRoleDraw){
    		g.setFont(font);
        	if(selected){
        		g.setColor (selectedBgColour);
        		g.fillRoundRect(sRoleBgX,sRoleBgY,sRoleW+4,sRoleH + 4, 13, 13);
        		g.setColor (selectedColour);
        	}else{
        		g.setColor (normalColour);
        	}
        	g.drawString(aso.roleFrom(), sRoleX, sRoleY);
        }

        //draw to-role---------------------------------------------------------
        if(tRoleDraw){
    		g.setFont(font);
        	if(selected){
        		g.setColor (selectedBgColour);
        		g.fillRoundRect(tRoleBgX,tRoleBgY,tRoleW+6,tRoleH + 4, 13, 13);
        		g.setColor (selectedColour);
        	}else{
        		g.setColor (normalColour);
        	}
        	g.drawString(aso.roleTo(), tRoleX, tRoleY);
        }

        //draw to-multiplicity---------------------------------------------------
        if(tMultDraw){
    		g.setFont(fontM);
        	if(selected){
        		g.setColor (selectedBgColour);
        		g.fillRoundRect(tMultBgX,tMultBgY,tMultW+6,tMultH + 4, 13, 13);
        		g.setColor (selectedColour);
        	}else{
        		g.setColor (normalColour);
        	}
        	g.drawString(aso.multiTo(), tMultX, tMultY);
        }
        // Only the stroke is restored; colour, font and the antialiasing hint stay as this method
        // left them.
        g.setStroke(oldStroke);
    }
    
    public void paintIntermediateDependency(Graphics2D g, RubberBand rb){
    	// The rubber band is a plain straight black line in the unselected stroke, drawn from the
    	// start point to the pointer position.
    	Stroke normalStroke = normalUnselected;
        
        g.setStroke(normalStroke);
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(normalColour);
    	Point pFrom = rb.startPt;
    	Point pTo = rb.endPt;
	    // Compute rotation
    	double ang = Math.atan2(-(pFrom.getY() - pTo.getY()), pFrom.getX() - pTo.getX());
		int xPoints[] = {pTo.x, pTo.x + (int)(ARROW_SIZE * Math.cos(ang + ARROW_ANGLE)),
						 pTo.x + (int)(ARROW_SIZE * Math.cos(ang - ARROW_ANGLE))
		};
		int yPoints[] = {pTo.y, pTo.y - (int)(ARROW_SIZE * Math.sin(ang + ARROW_ANGLE)),
						 pTo.y - (int)(ARROW_SIZE * Math.sin(ang - ARROW_ANGLE))
		};

		g.drawLine(pFrom.x, pFrom.y, xPoints[0], yPoints[0]);
    }

    /**
     * Return the position of the popup menu relative to the
     * dependency such that it does not overlap the drawing
     * of the dependency.
     */
    public Point getPopupMenuPosition(Dependency d)
    {
        if (!(d instanceof AssociatesDependency))
            throw new IllegalArgumentException("Not a AssociatesDependency");

        AssociatesDependency aso = (AssociatesDependency)d;
        
        // Returns the centroid of a small triangle reaching ARROW_SIZE from the destination toward
        // the stub side. Example: destination (100,50) with the end not on the left gives
        // ((100+110+110)/3, (50+47+53)/3) = (106,50).
        int delta_x = aso.isEndLeft()? -ARROW_SIZE: ARROW_SIZE;
        int dst_x = aso.getDestX();
        int dst_y = aso.getDestY();
	    int xPoints[] = {dst_x, dst_x + delta_x, dst_x + delta_x};
	    int yPoints[] = {dst_y, dst_y - 3, dst_y + 3};
        return new Point((xPoints[0]+xPoints[1]+xPoints[2])/3,(yPoints[0]+yPoints[1]+yPoints[2])/3);
    }
}
