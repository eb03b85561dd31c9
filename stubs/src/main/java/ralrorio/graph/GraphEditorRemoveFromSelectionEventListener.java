/* Stand-in for the host (a BlueJ build with the ralrorio hooks); not part of the extension. */
package ralrorio.graph;

import bluej.graph.Graph;
import bluej.graph.SelectableGraphElement;

public interface GraphEditorRemoveFromSelectionEventListener {
    void onGraphEditorRemoveFromSelection(Graph graph, SelectableGraphElement element);
}
