/*
 * Represents a use-case actor on a package diagram with a minimum size of 40 by 80. The minimum
 * comes from a shared constants object returned by getConst. save tags the entry with the type
 * "ActorTarget", which ActorTargetManager.instantiateTarget matches when it rebuilds the target.
 * Ghost resizing keeps the 1:2 proportion, and the popup menu offers removal.
 */
package tch.uc.actor;

import bluej.Config;
import bluej.graph.GraphEditor;
import bluej.graph.Moveable;
import bluej.pkgmgr.Package;

import java.awt.event.ActionEvent;
import java.util.Properties;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JPopupMenu;

import tch.comment.MoveableTarget;

public class ActorTarget extends MoveableTarget implements Moveable
{
	/**
	 * The constructor overwrites the inherited minimums, so any code reading getConst() on an
	 * actor sees 40 wide by 80 high.
	 */
	protected static class OverridedConstants extends OverridableConstants
	{
		protected OverridedConstants()
		{
		    MIN_WIDTH = 40;
			MIN_HEIGHT = 80;
		}
	}
	
	private static final OverridableConstants CONSTANTS = new OverridedConstants();

	@Override
	public OverridableConstants getConst()
	{
		return CONSTANTS;
	}

	public ActorTarget( Package pkg, String identifierName )
	{
		super( pkg, identifierName );
		// The actor starts at exactly its minimum size.
		this.setSize( getConst().MIN_WIDTH, getConst().MIN_HEIGHT );
	}

	@Override
	public void load( Properties props, String prefix )
	{
		super.load( props, prefix );
	}

	@Override
	public void save( Properties props, String prefix )
	{
		super.save( props, prefix );
		// This tag must equal the string tested in ActorTargetManager.instantiateTarget, or a
		// saved actor cannot be recreated.
		props.put( prefix + ".type", "ActorTarget" );
	}

	@Override
	public void setSize( int width, int height )
	{
		super.setSize( width, height );
	}

	@Override
	public void setGhostSize( int deltaX, int deltaY )
	{
	    // One delta is kept and the other is derived from the 40:80 ratio; when the two are equal,
	    // deltaX wins.
	    int min = Math.min( deltaX, deltaY );
	    
	    // keep the aspect ratio of the minimum size
	    if ( min == deltaX) {
	    	// For deltaX=10, deltaY=30 this gives deltaY = 10*80/40 = 20.
	    	deltaY = deltaX * getConst().MIN_HEIGHT / getConst().MIN_WIDTH;
		} else {
			// For deltaX=30, deltaY=10 this gives deltaX = 10*40/80 = 5; integer division
			// truncates, so deltaY=3 gives 1.
			deltaX = deltaY * getConst().MIN_WIDTH  / getConst().MIN_HEIGHT;
		}
	    
		super.setGhostSize( deltaX, deltaY );
	}
	
	public void popupMenu( int x, int y, GraphEditor graphEditor )
	{
		JPopupMenu menu = new JPopupMenu();
		
		menu.add( new RemoveAction() );
		
		menu.show( graphEditor, x, y );
	}

	public void remove()
	{
		// Dependencies are detached in both directions before the target leaves the package, so no
		// edge points at a removed node.
		this.removeAllInDependencies();
		this.removeAllOutDependencies();
		this.getPackage().removeTarget( this );		
	}
	
	private static final String removeStr = Config.getString( "pkgmgr.classmenu.remove" );

	private class RemoveAction extends AbstractAction
	{
		public RemoveAction()
		{
			putValue( Action.NAME, removeStr );
		}
		
		@Override
		public void actionPerformed( ActionEvent e )
		{
			remove();
		}
	}
}
