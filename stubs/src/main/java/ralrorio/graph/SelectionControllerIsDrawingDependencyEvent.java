/* Stand-in for the host (a BlueJ build with the ralrorio hooks); not part of the extension. */
package ralrorio.graph;

/** Carries whether a listener draws a dependency in the current package state. */
public class SelectionControllerIsDrawingDependencyEvent {
    private boolean drawing;

    public void setIsDrawingDependency(boolean drawing) {
        this.drawing = drawing;
    }

    public boolean isDrawingDependency() {
        return drawing;
    }
}
