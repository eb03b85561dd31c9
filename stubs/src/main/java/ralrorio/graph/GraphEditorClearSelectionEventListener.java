/* Stand-in for the host (a BlueJ build with the ralrorio hooks); not part of the extension. */
package ralrorio.graph;

import bluej.graph.Graph;

public interface GraphEditorClearSelectionEventListener {
    void onGraphEditorClearSelection(Graph graph);
}
