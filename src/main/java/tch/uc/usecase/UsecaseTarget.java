/*
 * Defines a resizable use-case node for the package diagram, built on MoveableTarget, that carries
 * a free-text description alongside its identifier. The description is stored under the target's
 * property prefix in load and save, changed through a modal OK/Cancel dialog, and redrawn with
 * repaint. A popup menu offers remove and edit actions that call remove() and editText() on the
 * enclosing target. The minimum size of 100 by 50 comes from a static constants object returned by
 * getConst(), and both the constructor and the ghost-resize ratio use it.
 */
package tch.uc.usecase;

import bluej.Config;
import bluej.graph.GraphEditor;
import bluej.graph.Moveable;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.util.Properties;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import tch.comment.MoveableTarget;

/**
 * A Use-case figure
 * 
 * This is a mutable class
 */
public class UsecaseTarget extends MoveableTarget implements Moveable {

    /**
     * Its constructor assigns the inherited minimum-size fields, so anything reading getConst()
     * sees 100 by 50 instead of the base values.
     */
    protected static class OverridedConstants extends OverridableConstants {
        protected OverridedConstants() {
            MIN_WIDTH = 100;
            MIN_HEIGHT = 50;
        }
    }

    /**
     * A single instance is shared by every use-case target.
     */
    private static final OverridableConstants CONSTANTS = new OverridedConstants();

    @Override
    public OverridableConstants getConst() {
        return CONSTANTS;
    }

    /**
     * The description starts empty and is replaced only by load or by confirming editText.
     */
    private String text = "";

    public UsecaseTarget(bluej.pkgmgr.Package pkg, String identifierName) {
        super(pkg, identifierName);
        // Each new target starts at exactly the minimum size.
        setSize(getConst().MIN_WIDTH, getConst().MIN_HEIGHT);
    }

    @Override
    public void load(Properties props, String prefix) {
        super.load(props, prefix);

        // A saved entry without a ".text" key loads with an empty description rather than null.
        text = props.getProperty(prefix + ".text", "");
    }

    @Override
    public void save(Properties props, String prefix) {
        super.save(props, prefix);
        // UsecaseTargetManager.instantiateTarget matches this exact type string when it recreates
        // targets, so the two must stay the same.
        props.put(prefix + ".type", "UsecaseTarget");
        props.put(prefix + ".text", text);
    }

    @Override
    public void setSize(int width, int height) {
        super.setSize(width, height);
    }

    @Override
    public void setGhostSize(int width, int height) {
        // keep the same ratio
        int min = Math.min(width, height);
        // The smaller side drives the other side, keeping the 100:50 ratio with integer division.
        // For example, 150 by 200 becomes 150 by 75 (150*50/100), and 300 by 80 becomes 160 by 80
        // (80*100/50). Equal sides take this width branch.
        if (min == width) {
            height = width * getConst().MIN_HEIGHT / getConst().MIN_WIDTH;
        } else {
            width = height * getConst().MIN_WIDTH / getConst().MIN_HEIGHT;
        }
        super.setGhostSize(width, height);
    }

    public void popupMenu(int x, int y, GraphEditor graphEditor) {
        JPopupMenu menu = new JPopupMenu();
        menu.add(new RemoveAction());
        menu.add(new EditAction());
        menu.show(graphEditor, x, y);
    }

    /**
     * Incoming and outgoing dependencies are detached before the target itself leaves the package.
     */
    public void remove() {
        removeAllInDependencies();
        removeAllOutDependencies();
        this.getPackage().removeTarget(this);
    }

    private class RemoveAction extends AbstractAction {
        public RemoveAction() {
            // The label is looked up from BlueJ's configuration under the class-menu remove key.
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

    public String getText() {
        return text;
    }

    public void editText() {
        final JTextArea txtArea = new JTextArea(text, 4, 25);
        txtArea.setBorder(BorderFactory.createEmptyBorder(2, 6, 2, 6));

        JPanel p = new JPanel(new BorderLayout());
        p.add(new JLabel("Use-Case:"), BorderLayout.NORTH);
        p.add(new JScrollPane(txtArea), BorderLayout.CENTER);
        int result = JOptionPane.showConfirmDialog(null, p, "Edit Use-Case", JOptionPane.OK_CANCEL_OPTION);

        // returns a result of 0 if OK was pressed
        if (result == JOptionPane.OK_OPTION)
        {
            // Cancelling or closing the dialog leaves the previous text unchanged.
            text = txtArea.getText();
            repaint();
        }
    }

    /**
     * The string is resolved once, when the class is loaded.
     */
    private static final String removeStr = Config.getString("pkgmgr.classmenu.remove");
}
