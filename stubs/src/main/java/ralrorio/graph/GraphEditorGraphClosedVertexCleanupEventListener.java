/* Stand-in for the host (a BlueJ build with the ralrorio hooks); not part of the extension. */
package ralrorio.graph;

import bluej.graph.Graph;

public interface GraphEditorGraphClosedVertexCleanupEventListener {
    void onGraphEditorVertexCleanup(Graph graph, LambdaMaintainFocusListener removeFocusListener, LambdaMaintainKeyListener removeKeyListener);
}
