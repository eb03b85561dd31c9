package tch.comment;

import bluej.Config;
import bluej.graph.GraphEditor;
import bluej.pkgmgr.target.DependentTarget;
import bluej.pkgmgr.target.Target;

import java.awt.BorderLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.util.Properties;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * A note box joined by a dashed line to one host target. Its identifier is always the host's
 * identifier plus "Comment", and getInstance finds a note by that name.
 */
public class CommentTarget extends MoveableTarget

{

  static final int MIN_WIDTH = 140;
  static final int MIN_HEIGHT = 60;

  private String hostID; // host ID for saving
  private DependentTarget host;

  private String text;

  static final int SHAD_SIZE = 4;


    /**
     * CommentTarget constructor
     *
     * @param pkg
     * @param host_target the target to which we are appended
     *
     */
    public CommentTarget(bluej.pkgmgr.Package pkg, DependentTarget host_target) {
        // The identifier must be the host name plus "Comment", or hasInstance and getInstance will
        // not find this note from its host.
        super(pkg, host_target.getIdentifierName() + "Comment");

        this.hostID = host_target.getIdentifierName();
        this.host = host_target;
        this.text = "";

        // MoveableTarget.setSize raises the size to its minimums and also resets the ghost size to
        // match.
        setSize(MIN_WIDTH, MIN_HEIGHT);
    }

    /**
     * Called on load from a saved copy.
     *
     *
     * @param pkg,
     *            Package
     * @param name,
     *            String
     */
    public CommentTarget(bluej.pkgmgr.Package pkg, String name) {
        // This constructor knows no host. hostID is set later by load, and getHost looks the host
        // up by that id.
        super(pkg, name);
        this.text = "";
    }


    public void popupMenu(int x, int y, GraphEditor graphEditor) {
        JPopupMenu menu = new JPopupMenu();
        menu.add(new RemoveAction());
        menu.add(new EditAction());
        menu.show(graphEditor, x, y);
    }

  /**
   * load
   * 
   * @param props Properties
   * @param prefix String
   */
  public void load(Properties props, String prefix)
  {
    super.load(props, prefix);
    // If ".host" is absent, hostID stays null and getHost then returns null.
    hostID = props.getProperty(prefix + ".host", null);
    text = props.getProperty(prefix + ".text", "");
    
  }

  public void save(Properties props, String prefix)
  {
    super.save(props, prefix);
    // must set this here since prefix may vary
    props.put(prefix + ".type", "CommentTarget");
    // The id written here comes from the looked-up host; without one, the stored hostID is kept,
    // and a note with neither is saved without a host.
    String id = getHost() != null ? getHost().getIdentifierName() : hostID;
    if (id != null)
      props.put(prefix + ".host", id);
    props.put(prefix + ".text", text);
  }



  private DependentTarget getHost()
  {
    // The host is fetched from the package on first use and kept once found. A null result is
    // retried on the next call.
    if (host == null && hostID != null)
      host = getPackage().getDependentTarget(hostID);
    return host;
  }

  public boolean contains(int x, int y)
  {
      return super.contains(x, y);
  }


    public void remove()
    {
        getPackage().removeTarget(this);
    }

    public String getText() {
        return text;
    }

    public void editText() {

        JTextArea commentArea = new JTextArea(text, 4, 25);
        commentArea.setBorder(BorderFactory.createEmptyBorder(2, 6, 2, 6));
        JPanel p = new JPanel(new BorderLayout());

        if (getHost() != null)
            p.add(new JLabel(getHost().getDisplayName() + ":"), BorderLayout.NORTH);
        p.add(new JScrollPane(commentArea), BorderLayout.CENTER);

        // The dialog is modal. Text changes only on OK; Cancel or closing the dialog keeps the old
        // text.
        int result = JOptionPane.showConfirmDialog(null, p,
                "Edit comment", JOptionPane.OK_CANCEL_OPTION);

        if (result == JOptionPane.OK_OPTION) {
            text = commentArea.getText();
            repaint();
        }
    }

  /**
   * Get the attachment point on an anchor shape as a relative coordinate
   * 
   * @param angle double angle as a bearing
   * @return Point containing coordinate
   */
  public Point getAttachment(double angle)
  {

    // Finds where a ray from the centre at this bearing leaves the box. Example: 140x60 at angle 0
    // gives h = 70, the right edge; at angle PI/2 it gives h = 30, the top edge.
    double s = Math.sin(angle);
    double c = Math.cos(angle);
    double gradient = s / c;
    double nw = getHeight() / (double) getWidth();

    // radius from centre
    double h;

    // A slope flatter than height/width (0.43 for 140x60) leaves through the left or right side;
    // steeper leaves through the top or bottom.
    if (Math.abs(gradient) < nw)
    {
      // Attach to shape on the side

      h = 0.5 * getWidth() / Math.abs(c);
    }
    else
    {
      h = 0.5 * (getHeight()) / Math.abs(s);
    }

    // y is subtracted because the bearing counts up as positive while screen y grows downward.
    Point p = new Point(getX() + getWidth() / 2 + (int) (h * c),
                        getY() + (getHeight()) / 2 - (int) (h * s));

      // Right-side points are pushed out by SHAD_SIZE to reach the outer edge of the shadow.
      if (-nw < gradient && gradient < nw && c > 0) { // RHS point
          p.x = p.x + CommentTarget.SHAD_SIZE; // Move this to the edge of the shape

      }
      // Bottom points (s < 0) are pushed down the same way, except within SHAD_SIZE of the left
      // edge.
      if (Math.abs(gradient) > nw && s < 0 && p.x > getX()+ CommentTarget.SHAD_SIZE) { // Bottom Point
          // Shift to edge of the shape
          p.y += CommentTarget.SHAD_SIZE;

      }

    return p;
  }


  public Point[] computeLine()
  {
    CommentTarget from = this;
    DependentTarget to = getHost();
    // A note without a host has no line.
    if (to == null)
      return null;

    Point pFrom = new Point(from.getX() + from.getWidth() / 2, from.getY()
                            + from.getHeight() / 2);
    Point pTo = new Point(to.getX() + to.getWidth() / 2, to.getY()
                            + to.getHeight() / 2);

    // y is negated to turn screen coordinates into a bearing. The note uses the opposite bearing
    // (+PI) so both ends face each other.
    double angle = Math.atan2(-(pFrom.y - pTo.y), pFrom.x - pTo.x);
    pFrom = from.getAttachment(angle + Math.PI);
    pTo = to.getAttachment(angle);

    Point[] pointArray = new Point[2];
    pointArray[0] = pFrom;
    pointArray[1] = pTo;
    return pointArray;
  }

    /**
     * Handle a double click on this target by editing the comment text
     * @param evt
     */
    public void doubleClick(MouseEvent evt)
    {
        editText();
    }


//=======================Comment Menu Items========================

    private static final String removeStr = Config.getString("pkgmgr.classmenu.remove");


    private class RemoveAction extends AbstractAction {
        public RemoveAction() {
            putValue(NAME, removeStr);
        }

        public void actionPerformed(ActionEvent e) {
            remove();
        }
    }

    private class EditAction extends AbstractAction {
        public EditAction() {
            putValue(NAME, "Edit");
        }

        public void actionPerformed(ActionEvent e) {
            editText();
        }
    }



    public static boolean hasInstance(Target t) {
        return null != getInstance(t);
    }

    public static Target getInstance(Target t) {
        // Relies on the "Comment" suffix rule and returns whatever target has that name.
        return  t.getPackage().getTarget(t.getIdentifierName() + "Comment");
    }
}
