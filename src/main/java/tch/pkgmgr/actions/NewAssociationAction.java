package tch.pkgmgr.actions;

import bluej.pkgmgr.Package;
import bluej.pkgmgr.PackageEditor;
import bluej.pkgmgr.PkgMgrFrame;
import bluej.pkgmgr.actions.PkgMgrAction;

import java.net.URL;

import javax.swing.Action;
import javax.swing.ImageIcon;

import tch.association.AssociatesDependencyManager;

/**
 * User action "new an association".
 *
 */
@SuppressWarnings("serial")
public final class NewAssociationAction extends PkgMgrAction
{
    /**
     * Create a new association action.
     */
    public NewAssociationAction()
    {
        super("Association");
        try {
            URL iconURL = getClass().getResource("/images/line_black_uml.gif");
            // If the image is not on the classpath, getResource returns null and ImageIcon throws
            // NullPointerException; the action then has no icon.
            putValue(Action.SMALL_ICON, new ImageIcon(iconURL));
        }
        catch (NullPointerException npe) {
            // ignore, icon cannot be found.
        }
        putValue(Action.SHORT_DESCRIPTION, "Insert a 'associate' relationship");
    }
    
    /**
     * Run the edit command.
     */
    public void actionPerformed(final PkgMgrFrame pmf)
    {
        pmf.clearStatus();

        Package pkg = pmf.getPackage();
        PackageEditor editor = pkg.getEditor();

        // package state: waiting for the association target
        pkg.setState(AssociatesDependencyManager.S_CHOOSE_ASO_FROM);
        pmf.setStatus("Select a target associate with");
        editor.clearSelection();
    }    
}
