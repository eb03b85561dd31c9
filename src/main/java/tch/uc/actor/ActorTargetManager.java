/*
 * Connects actors to the diagram editor through four listener callbacks. The paint callbacks draw
 * only ActorTarget vertices with one shared painter and return false for any other vertex.
 * instantiateTarget rebuilds a target only when its type is "ActorTarget". onCreatePanelButton
 * adds a button whose action asks for a name and places a new actor. The visible flag is shared by
 * displayUsecase and onCreatePanelButton, so a visibility chosen before the button exists is
 * applied when it is created.
 */
package tch.uc.actor;

import bluej.Config;
import bluej.graph.Moveable;
import bluej.graph.Vertex;
import bluej.pkgmgr.Package;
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

public class ActorTargetManager implements TargetInstantiationEventListener,
    GraphPainterPaintVertexEventListener, GraphPainterPaintGhostVertexEventListener,
    PkgMgrFrameCreatePanelButtonEventListener
{
    /**
     * Remembers the requested visibility, because displayUsecase may run before
     * onCreatePanelButton has built the button.
     */
    private boolean visible = true;
    /**
     * Changing visibility of the actor creation button.
     * 
     * @param selected
     *            if true button will be visible.
     */
    public void displayUsecase( boolean selected )
    {
        // The button stays null until onCreatePanelButton runs, so the guard prevents a
        // NullPointerException.
        if ( newCreationButton != null ) {
            newCreationButton.setVisible( selected );
        }
        visible = selected;
    }
    
    /**
     * One static painter serves every manager; it keeps stroke fields that are set and read within
     * a single paint call.
     */
    private static final ActorTargetPainter painter = new ActorTargetPainter();
    
	public boolean paintGhostVertex( Graphics2D g, Moveable vertex, boolean hasFocus )
	{
		if( vertex instanceof ActorTarget )
		{
			painter.paintGhost( g, vertex, hasFocus );
			// Returning true marks the vertex as handled; false lets other listeners paint it.
			return true;
		}
		
		return false;
	}

	public boolean paintVertex( Graphics2D g, Vertex vertex, boolean hasFocus )
	{
		if( vertex instanceof ActorTarget )
		{
			painter.paint( g, (ActorTarget) vertex, hasFocus );
			return true;
		}
		
		return false;
	}

	public boolean instantiateTarget( Target instantiation, 
			Package packageObj, String identifierName, String type, 
			int action, String template, TargetInstantiationEvent event )
	{
		// The type string matches the tag that ActorTarget.save writes.
		if( !type.equals( "ActorTarget" ) )  return false;
		
		ActorTarget obj = new ActorTarget( packageObj, identifierName );
        event.setInstantiation( obj );
        
        // The new actor is always handed to the event, but it joins the package only when action
        // is 1.
        if( action == 1 )
        {
            packageObj.addTarget( obj );
        }
		
		return true;
	}

    private Action newCreationAction = new NewActorAction();
    private AbstractButton newCreationButton;
    
	public void onCreatePanelButton( JPanel buttonPanel, CreateButton createButton )
	{
        newCreationButton = createButton.involve( newCreationAction, true, false, 4, 4 );
        buttonPanel.add( newCreationButton );
        // Applies any visibility set earlier by displayUsecase.
        newCreationButton.setVisible( visible );
        
        // The spacer is skipped on Mac OS Leopard.
        if( !Config.isMacOSLeopard() ) buttonPanel.add( Box.createVerticalStrut( 3 ) );
	}
    
    class NewActorAction extends PkgMgrAction
    {
        public NewActorAction()
        {
            super( "Actor" );
            try {
                URL iconURL = getClass().getResource( "/images/actor_uml.gif" );
                putValue( Action.SMALL_ICON, new ImageIcon( iconURL ) );
            }
            catch (NullPointerException npe) {
                // ignore, icon cannot be found.
            }
            putValue(Action.SHORT_DESCRIPTION, "Create a new Actor");
            
        }

        public void actionPerformed( PkgMgrFrame pmf )
        {
            // The field and panel are built once outside the loop, so the user's text stays in the
            // dialog after a rejected name.
            JTextField actorField = new JTextField( "", 10 );
            JPanel p = new JPanel();
            p.add( new JLabel( "Actor:" ) );
            p.add( actorField );
            
            Package pkg;
            String actorName;
            // ask until a free, non-empty name is entered or the dialog is cancelled
            while( true )
            {
                int result = JOptionPane.showConfirmDialog( null, p, "Role", JOptionPane.OK_CANCEL_OPTION );
                // Cancel or closing the dialog ends the action without creating anything.
                if ( result != ( JOptionPane.OK_OPTION ) ) return;
                
                pkg = pmf.getPackage();
                // Each run of characters other than letters and digits becomes one underscore. For
                // example, "Road Runner!" becomes "Road_Runner_".
                actorName = actorField.getText().replaceAll( "[^a-zA-Z0-9]+", "_" );

                // The loop exits only for a non-empty name that no target in the package already
                // uses. Empty input also reaches the warning below.
                if( pkg.getTarget( actorName ) == null && !actorName.isEmpty() ) break;

                // The warning quotes the raw text, not the sanitised name that was checked.
                String msg = String.format( "Target, %s, already exists. Please use another name.", actorField.getText() );
				JOptionPane.showMessageDialog(
                    null, msg,
                    "Actor already exists", JOptionPane.WARNING_MESSAGE
                );
            };
            
            pmf.clearStatus();
            
            ActorTarget actorTarget = new ActorTarget( pkg, actorName );
            pkg.addTarget( actorTarget );
            // The actor is added first and then positioned by findSpaceForVertex.
            pkg.findSpaceForVertex( actorTarget );
            
            PackageEditor editor = pkg.getEditor();
            editor.clearSelection();
        }
    }

}
