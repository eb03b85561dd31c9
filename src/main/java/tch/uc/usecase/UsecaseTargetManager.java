/*
 * Connects use-case targets to the package manager in four listener roles. It recreates
 * UsecaseTarget objects for saved entries whose type is "UsecaseTarget", paints normal and ghost
 * vertices of that class through one shared UsecaseTargetPainter, and adds a creation button to
 * the frame's button panel. The painting and instantiation methods return true only for use cases
 * and false for any other type. displayUsecase and onCreatePanelButton share the visible flag and
 * the button field, so a visibility change applies whether it comes before or after the button
 * exists.
 */
package tch.uc.usecase;

import bluej.Config;
import bluej.graph.Moveable;
import bluej.graph.Vertex;
import bluej.pkgmgr.PackageEditor;
import bluej.pkgmgr.PkgMgrFrame;
import bluej.pkgmgr.actions.PkgMgrAction;
import bluej.pkgmgr.target.Target;

import ralrorio.extensions.event.CreateButton;
import ralrorio.pkgmgr.PkgMgrFrameCreatePanelButtonEventListener;
import ralrorio.pkgmgr.graphPainter.GraphPainterPaintGhostVertexEventListener;
import ralrorio.pkgmgr.graphPainter.GraphPainterPaintVertexEventListener;
import ralrorio.pkgmgr.target.TargetInstantiationEvent;
import ralrorio.pkgmgr.target.TargetInstantiationEventListener;

import java.awt.Graphics2D;
import java.net.URL;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class UsecaseTargetManager implements TargetInstantiationEventListener,
        GraphPainterPaintVertexEventListener, GraphPainterPaintGhostVertexEventListener,
        PkgMgrFrameCreatePanelButtonEventListener {

    /**
     * Holds the last requested visibility so a button created later starts in that state.
     */
    private boolean visible = true;

    public void displayUsecase(boolean selected) {
        // The button is null until onCreatePanelButton runs; before that only the flag is
        // recorded.
        if (newCreationButton != null)
            newCreationButton.setVisible(selected);
        visible = selected;
    }

    /**
     * One static painter serves every manager instance.
     */
    private static final UsecaseTargetPainter painter = new UsecaseTargetPainter();

    public boolean paintGhostVertex(Graphics2D g, Moveable vertex, boolean hasFocus) {
        if (vertex instanceof UsecaseTarget) {
            painter.paintGhost(g, (UsecaseTarget) vertex, hasFocus);
            return true;
        }
        return false;
    }

    public boolean paintVertex(Graphics2D g, Vertex vertex, boolean hasFocus) {
        if (vertex instanceof UsecaseTarget) {
            painter.paint(g, (UsecaseTarget) vertex, hasFocus);
            return true;
        }
        return false;
    }

    public boolean instantiateTarget(Target instance, bluej.pkgmgr.Package packageObj, String identifierName, String type,
            int objectType, String templateName, TargetInstantiationEvent event) {
        // Matches the type string that UsecaseTarget.save writes.
        if (type.equals("UsecaseTarget")) {
            UsecaseTarget obj = new UsecaseTarget(packageObj, identifierName);
            event.setInstantiation(obj);
            // Only an objectType of 1 adds the new target to the package here; any other value
            // just hands it to the event.
            if (objectType == 1)
            {
                packageObj.addTarget(obj);
            }
            return true;
        }
        return false;
    }

    private Action newCreationAction = new NewUsecaseAction();
    private AbstractButton newCreationButton;

    public void onCreatePanelButton(JPanel buttonPanel, CreateButton createButton) {

        // The button is kept in a field so that displayUsecase can show or hide it later.
        newCreationButton = createButton.involve(newCreationAction, true, false, 4, 4);
        buttonPanel.add(newCreationButton);
        newCreationButton.setVisible(visible);
        // The spacing strut is added on every platform except Mac OS Leopard, as reported by
        // Config.
        if (!Config.isMacOSLeopard()) {
            buttonPanel.add(Box.createVerticalStrut(3));
        }
    }

    class NewUsecaseAction extends PkgMgrAction {

        public NewUsecaseAction() {
            super("Usecase");

            try {
                // If the image is missing, getResource returns null and ImageIcon throws; the
                // catch below leaves the action without an icon.
                URL iconURL = getClass().getResource("/images/usecase_uml.gif");
                putValue(SMALL_ICON, new ImageIcon(iconURL));
            } catch (NullPointerException npe) {
                // could not load icon from resource
            }

            putValue(SHORT_DESCRIPTION, "Create a new Use-case");
        }

        public void actionPerformed(PkgMgrFrame pmf) {
            JTextField nameField = new JTextField("", 15);
            JPanel p = new JPanel();
            p.add(new JLabel("Usecase ID:"));
            p.add(nameField);
            bluej.pkgmgr.Package pkg;
            String name;
            // ask again until a free, non-empty ID is given or the dialog is cancelled
            while (true) {
                int result = JOptionPane.showConfirmDialog(null, p, "Usecase", JOptionPane.OK_CANCEL_OPTION);

                // returns a result of 0 if OK was pressed
                if (result != JOptionPane.OK_OPTION)
                    return;
                pkg = pmf.getPackage();
                // Each run of characters other than ASCII letters and digits becomes one
                // underscore, so "Log in!" becomes "Log_in_".
                name = nameField.getText().replaceAll("[^a-zA-Z0-9]+", "_");
                // An empty result also falls through to the warning below, just as a taken name
                // does.
                if (pkg.getTarget(name) == null && !name.isEmpty())
                    break;
                // The message shows the raw input, not the sanitized name that was checked.
                String msg = String.format("Target, %s, already exists. Please use another ID.", nameField.getText());
                JOptionPane.showMessageDialog(null, msg, "Usecase already exists", JOptionPane.WARNING_MESSAGE);
            }
            UsecaseTarget usecaseTarget = new UsecaseTarget(pkg, name);

            pmf.clearStatus();
            // The target is added to the package, positioned with findSpaceForVertex, and the
            // selection is cleared before the description dialog opens.
            pkg.addTarget(usecaseTarget);
            pkg.findSpaceForVertex(usecaseTarget);
            PackageEditor editor = pkg.getEditor();
            editor.clearSelection();
            // Cancelling this dialog keeps the new target, with an empty description.
            usecaseTarget.editText();
        }
    }
}
