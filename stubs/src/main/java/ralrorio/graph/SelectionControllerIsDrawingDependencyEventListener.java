/* Stand-in for the host (a BlueJ build with the ralrorio hooks); not part of the extension. */
package ralrorio.graph;

public interface SelectionControllerIsDrawingDependencyEventListener {
    boolean isDrawingDependency(int packageState, SelectionControllerIsDrawingDependencyEvent event, boolean resultIsDrawingDependency);
}
