/*
 * Models an association edge between an actor and a use-case, carrying a direction flag (0 both, 1
 * from-to, 2 to-from) that is saved with the edge and changed through its popup menu. computeLine
 * places the ends on the two targets' borders, and contains tests clicks against that same line.
 * save tags the entry with the class's simple name and the direction, and load reads the direction
 * back after the superclass has read its own fields.
 */
package tch.uc.assoc;

import bluej.Config;
import bluej.extensions.BDependency;
import bluej.graph.GraphEditor;
import bluej.pkgmgr.dependency.UsesDependency;
import bluej.pkgmgr.target.DependentTarget;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.util.Properties;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Box;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

import tch.uc.actor.ActorTarget;
import tch.uc.usecase.UsecaseTarget;

public class UCAssocDependency extends UsesDependency{
  public static final int DIRECTION_BI=0;
  public static final int DIRECTION_FROM_TO=1;
  public static final int DIRECTION_TO_FROM=2;
  
  private int direction=DIRECTION_BI;
  private bluej.pkgmgr.Package pkg;
  static final int SELECT_DIST = 4;
  
  public UCAssocDependency(bluej.pkgmgr.Package pkg, ActorTarget actor, UsecaseTarget uc) {
    super(pkg,actor,uc);
    this.pkg = pkg;
  }
  
  /**
   * Builds an edge without a given actor or use-case; direction stays DIRECTION_BI until load
   * reads the saved value.
   */
  public UCAssocDependency(bluej.pkgmgr.Package pkg) {
    super(pkg);
    this.pkg = pkg;
  }
  
  public void popupMenu(int x, int y, GraphEditor graphEditor) {
    JPopupMenu menu = new JPopupMenu();
    
    menu.add(new RemoveAction());
    menu.add(new DirectionAction());
    
    menu.show(graphEditor, x, y);
  }
  
  @Override
  public void load( Properties props, String prefix ) {
    super.load(props, prefix);
    
    // A missing key falls back to "0", i.e. DIRECTION_BI; a non-numeric value makes parseInt throw
    // NumberFormatException.
    direction = Integer.parseInt(props.getProperty(prefix + ".direction", "0"));
  }

  @Override
  public void save( Properties props, String prefix ) {
    super.save(props, prefix);
    // The type tag equals the class's simple name, which is the string the loader compares to
    // rebuild this kind of edge.
    props.put(prefix + ".type", "UCAssocDependency");
    props.put(prefix + ".direction", String.valueOf(direction));
  }
  

  /**
   * Get the ActorTarget at the tail of this arrow.
   */
  public ActorTarget getActor() 
  {
    return (ActorTarget)from;
  }
  
  /**
   * Get the UsecaseTarget at the head of this arrow.
   */
  public UsecaseTarget getUsecaseTarget() 
  {
    return (UsecaseTarget)to;
  }
  
  @Override
  public boolean contains(int x, int y) {
      Line line = computeLine();
      
      // The bounding-box test rejects far-away points before any trigonometry runs.
      Rectangle bounds = getBoxFromLine(line);

      if (!bounds.contains(x, y))
          return false;

      // transform so that the line runs along the x-axis from the origin
      double theta = Math.atan2(-(line.from.y - y), line.from.x - x);
      // Screen y grows downward, hence the negated y differences; angle is the line's direction
      // and theta the direction from line.from to the click.
      double angle = Math.atan2(-(line.from.y - line.to.y), line.from.x - line.to.x);

      // get distance from select point to the line (with pythag.)
      double norm = normDist(line.from.x, line.from.y, x, y, Math.sin(angle - theta));

      // normDist yields the squared perpendicular distance, so 16 means 4 pixels: a click 3 px off
      // the line gives 9 and selects, one 5 px off gives 25 and does not.
      return norm < 16; // apprx 4 pixels
  }

  // angle-sine needed for distance
  final static double normDist(int x1, int y1, int x2, int y2, double sinMin) {
      // Squared distance to the click times the squared sine of the angle between it and the line
      // equals the squared perpendicular distance, with no square root taken.
      return ((x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2)) * sinMin * sinMin;
  }
  
  @Override
  public void remove() {
	  pkg.removeArrow(this);
  }

  public boolean isResizable() {
    return false;
  }

  public BDependency.Type getType() {
    return BDependency.Type.USES;
  }
  
  public int getDirection() {
    return direction;
  }

  private static final String removeStr =
      Config.getString("pkgmgr.classmenu.remove");
  
  private class RemoveAction extends AbstractAction {
    public RemoveAction() {
      putValue(Action.NAME, removeStr);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
      remove();
    }
  }
  
  private class DirectionAction extends AbstractAction {
    public DirectionAction() {
      putValue(Action.NAME, "Change Direction");
    }

    @Override
    public void actionPerformed(ActionEvent e) {
      String[] opts = { "---", "-->", "<--" };
      JComboBox directionCombo = new JComboBox(opts);
      // The option order matches the direction constants, so the stored int is used directly as
      // the combo index.
      directionCombo.setSelectedIndex(direction);
      
      JPanel p = new JPanel();
      p.add(new JLabel(((DependentTarget)from).getDisplayName()));
      p.add(Box.createHorizontalStrut(15));
      p.add(directionCombo);
      p.add(Box.createHorizontalStrut(15));
      p.add(new JLabel(((DependentTarget)to).getDisplayName()));
      int result = JOptionPane.showConfirmDialog(null, p, "Direction", JOptionPane.OK_CANCEL_OPTION);
      if (result == JOptionPane.OK_OPTION) {
        // Only OK stores the new index; cancelling or closing the dialog leaves direction
        // unchanged.
        direction = directionCombo.getSelectedIndex();
        repaint();
      }
    }
  }

  @Override
  public Line computeLine() {
    Point pFrom = new Point(from.getX() + from.getWidth()/2,
          from.getY() + from.getHeight()/2);
      Point pTo = new Point(to.getX() + to.getWidth()/2, 
          to.getY() + to.getHeight()/2);

      // The angle points from the to-centre towards the from-centre; the from end is attached at
      // angle plus pi, so both ends sit on the borders that face each other.
      double angle = Math.atan2(- (pFrom.y - pTo.y), pFrom.x - pTo.x);
      
      pFrom = ((DependentTarget)from).getAttachment(angle + Math.PI);
      pTo = ((DependentTarget)to).getAttachment(angle);
      
      // The superclass line is kept only as a container, and its endpoints are replaced by the
      // border points.
      Line line = super.computeLine();
      line.from = pFrom;
      line.to = pTo;
      return line;
  }

}
