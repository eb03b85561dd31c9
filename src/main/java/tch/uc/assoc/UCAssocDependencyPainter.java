/*
 * Draws use-case associations as plain black antialiased lines between the border points that
 * UCAssocDependency.computeLine gives, with a 2-pixel stroke only when the edge is selected and
 * the editor has focus. The same painter also draws the rubber-band line while the user picks the
 * second end, and places the edge's popup menu near its head. setVisible turns painting of
 * finished edges off and on.
 */
package tch.uc.assoc;

import bluej.graph.RubberBand;
import bluej.pkgmgr.dependency.Dependency;
import bluej.pkgmgr.graphPainter.DependencyPainter;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.Stroke;

public class UCAssocDependencyPainter implements DependencyPainter {

	protected static final float strokeWidthDefault = 1.0f;
	protected static final float strokeWidthSelected = 2.0f;
	
	static final int ARROW_SIZE = 10;
    static final double ARROW_ANGLE = Math.PI / 6;
    
    private static final Color normalColour = Color.BLACK;

    private static final BasicStroke normalSelected = new BasicStroke(strokeWidthSelected);
    private static final BasicStroke normalUnselected = new BasicStroke(strokeWidthDefault);

    private boolean visible = true;
    
    public void paintIntermediateDependency(Graphics2D g, RubberBand rb) {
      Stroke normalStroke = normalUnselected;

      g.setStroke(normalStroke);
      g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_ON);

      g.setColor(normalColour);

      Point pFrom = rb.startPt;
      Point pTo = rb.endPt;

      // This is the angle from the rubber band's end back towards its start, with y negated for
      // screen coordinates; the barb points lie ARROW_SIZE pixels out at plus and minus
      // ARROW_ANGLE around it.
      double angle = Math.atan2(- (pFrom.getY() - pTo.getY()), pFrom.getX() - pTo.getX());

      int xPoints[] = { pTo.x,
          pTo.x + (int) (ARROW_SIZE * Math.cos(angle + ARROW_ANGLE)),
          pTo.x + (int) (ARROW_SIZE * Math.cos(angle - ARROW_ANGLE)),
      };

      int yPoints[] = { pTo.y,
          pTo.y - (int) (ARROW_SIZE * Math.sin(angle + ARROW_ANGLE)),
          pTo.y - (int) (ARROW_SIZE * Math.sin(angle - ARROW_ANGLE)),
      };

      // Index 0 of both arrays is pTo itself, so the line runs from the start point to the current
      // end point.
      g.drawLine(pFrom.x, pFrom.y, xPoints[0], yPoints[0]);
    }
    
    @Override
    public Point getPopupMenuPosition(Dependency dependency) {
        if (!(dependency instanceof UCAssocDependency))
            throw new IllegalArgumentException("Not a UCAssocDependency");
        
        Point pFrom =
            new Point(
                dependency.getFrom().getX() + dependency.getFrom().getWidth() / 2, dependency.getFrom().getY()
                        + dependency.getFrom().getHeight() / 2);
        Point pTo =
            new Point(dependency.getTo().getX() + dependency.getTo().getWidth() / 2, 
                      dependency.getTo().getY() + dependency.getTo().getHeight() / 2);

        double angle = Math.atan2(- (pFrom.y - pTo.y), pFrom.x - pTo.x);

        // we also take its border into account, and start the arrowhead there
        pTo = dependency.getTo().getAttachment(angle);

        // For example, a target to the right of the source on one row gives angle pi, so a tip at
        // (100, 50) puts the barbs at (92, 55) and (92, 45), because the casts truncate 8.66 to 8.
        // The averaged point is then (94, 50), a few pixels back from the tip.
        int xPoints[] = { pTo.x,
            pTo.x + (int) (ARROW_SIZE * Math.cos(angle + ARROW_ANGLE)),
            pTo.x + (int) (ARROW_SIZE * Math.cos(angle - ARROW_ANGLE)),
        };

        int yPoints[] = { pTo.y,
            pTo.y - (int) (ARROW_SIZE * Math.sin(angle + ARROW_ANGLE)),
            pTo.y - (int) (ARROW_SIZE * Math.sin(angle - ARROW_ANGLE)),
        };

        // average positions to get approximate centroid of the arrow
        return new Point((xPoints[0] + xPoints[1] + xPoints[2]) / 3, (yPoints[0] + yPoints[1]
            + yPoints[2]) / 3);
    }

    @Override
    public void paint(Graphics2D g, Dependency dependency, boolean hasFocus){
      if (!(dependency instanceof UCAssocDependency)) {
        throw new IllegalArgumentException("Not a UCAssocDependency");
      }
      // When hidden, nothing is drawn and the graphics state is left untouched.
      if(!visible) return;

      // The caller's stroke is saved and restored at the end, so the width chosen here does not
      // carry over into later painting.
      Stroke oldStroke = g.getStroke();

      
      UCAssocDependency d = (UCAssocDependency) dependency;
      boolean isSelected = d.isSelected() && hasFocus;
      
      g.setStroke(isSelected ? normalSelected : normalUnselected);

      Dependency.Line line = d.computeLine();
      paintArrow(g, line.from, line.to);

      g.setStroke(oldStroke);
    }

    private void paintArrow(Graphics2D g, Point pFrom, Point pTo) {
      // Antialiasing and colour are set on the shared Graphics2D and left set; paint restores only
      // the stroke.
      g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_ON);

      g.setColor(normalColour);

      g.drawLine(pFrom.x, pFrom.y, pTo.x, pTo.y);
    }
    
    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}
