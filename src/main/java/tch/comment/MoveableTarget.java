package tch.comment;

import bluej.editor.Editor;
import bluej.graph.Moveable;
import bluej.pkgmgr.target.DependentTarget;

import java.io.File;

/**
 * Base for diagram targets with no source file. It keeps ghost position and size for drag and
 * resize previews; the source, editor, doc and property methods do nothing.
 */
public abstract class MoveableTarget extends DependentTarget
        implements Moveable
{
    protected static class OverridableConstants
    {
        public int MIN_WIDTH = 140;
        public int MIN_HEIGHT = 60;
    }

    /**
     * A single shared instance. A subclass can override getConst to supply other minimums.
     */
    private static final  OverridableConstants CONSTANTS = new OverridableConstants();

    /** Transient x position of the ghost */
    private int ghostX;
    /** Transient y position of the ghost */
    private int ghostY;
    /**Transient, must be initialized as equal to width */
    private int ghostWidth;
    /**Transient, must be initialized as equal to height */
    private int ghostHeight;

    /** Whether the target is being dragged */
    private boolean isDragging;

    public OverridableConstants getConst()
    {
        return CONSTANTS;
    }

    private boolean isMoveable = true;

    /**
     * Constructor for subclasses
     */
    public MoveableTarget(bluej.pkgmgr.Package pkg, String identifier)
    {
        super(pkg, identifier);
    }

    /**
     * Methods related to Moveable implementation
     */
    public boolean isResizable()
    {
        return true;
    }

    /**
     * Get the transient x position of the ghost
     * @return
     */
    public int getGhostX()
    {
        return ghostX;
    }

    /**
     * Get the transient y position of the ghost
     * @return
     */
    public int getGhostY()
    {
        return ghostY;
    }

    /**
     * Get the transient width of the ghost (when resized)
     * @return
     */
    public int getGhostWidth()
    {
        return ghostWidth;
    }

    /**
     * Get the transient height of the ghost (when resized)
     * @return
     */
    public int getGhostHeight()
    {
        return ghostHeight;
    }

    /**
     * Set the ghost position (transient)
     * @param deltaX int change in x
     * @param deltaY int change in y
     */
    public void setGhostPosition (int deltaX, int deltaY)
    {
        // Deltas are measured from the committed position, not added to the previous ghost, so
        // each call passes the total drag offset.
        ghostX = getX() + deltaX;
        ghostY = getY() + deltaY;
    }

    /**
     * Set the ghost size by adding deltas to the current width and height
     * @param deltaX
     * @param deltaY
     */
    public void setGhostSize (int deltaX, int deltaY)
    {
        // Shrinking stops at the minimum. Example: width 140 with delta -50 stays 140.
        ghostWidth = Math.max(getWidth() + deltaX, getConst().MIN_WIDTH);
        ghostHeight = Math.max(getHeight() + deltaY, getConst().MIN_HEIGHT);
    }

    /**
     * Set position stored in the figures to the ghost position.
     * It also sets isDragging to false.
     */
    public void setPositionToGhost ()
    {
        // Ghost fields are read before setSize, which then resets the ghost size to the clamped
        // size.
        super.setPos(ghostX, ghostY);
        setSize(ghostWidth, ghostHeight);
        // dragging has ended
        isDragging = false;
    }

    public boolean isDragging()
    {
        return isDragging;
    }

    public void setDragging(boolean isDragging)
    {
        this.isDragging = isDragging;
    }

    /**
     * Set the position and move the ghost to it.
     */
    public void setPos(int x, int y)
    {
        // Moves the ghost onto the new position so a ghost painted before any drag sits on the
        // target.
        super.setPos(x, y);
        // Paint ghost at the same position, initially
        setGhostPosition(0, 0);
    }

    @Override
    public void setSize(int width, int height)
    {
        // Size never goes below the minimums. Resetting the ghost size here keeps ghostWidth and
        // ghostHeight equal to the real size.
        super.setSize(Math.max(width, getConst().MIN_WIDTH),
                Math.max(height, getConst().MIN_HEIGHT));
        setGhostSize(0,0);
    }

    public boolean isMoveable()
    {
        return isMoveable;
    }

    public void setIsMoveable(boolean movable)
    {
        isMoveable = movable;
    }

    public void generateDoc()
    {
        // Does not use any documentation!
    }

    public void setProperty(String name, String value)
    {

    }

    public String getProperty(String name)
    {
        // Returns null for every name.
        return null;
    }

    public void recordEdit(String oldSrc, boolean isDelta)
    {

    }



    protected File getSourceFile()
    {
        return null;
    }

    public Editor getEditor() {
        return null;
    }
}
