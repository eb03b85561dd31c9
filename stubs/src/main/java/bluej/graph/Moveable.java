/* Stand-in for the host (a BlueJ build with the ralrorio hooks); not part of the extension. */
package bluej.graph;

/** A vertex that is moved and resized through a ghost, committed when the drag ends. */
public interface Moveable {
    int getGhostX();

    int getGhostY();

    int getGhostWidth();

    int getGhostHeight();

    void setGhostPosition(int deltaX, int deltaY);

    void setGhostSize(int deltaX, int deltaY);

    void setPositionToGhost();

    boolean isDragging();

    void setDragging(boolean isDragging);

    boolean isMoveable();

    void setIsMoveable(boolean moveable);

    boolean isResizable();
}
