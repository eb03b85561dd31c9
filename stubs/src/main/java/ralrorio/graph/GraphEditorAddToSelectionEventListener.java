/* Stand-in for the host (a BlueJ build with the ralrorio hooks); not part of the extension. */
package ralrorio.graph;

import bluej.graph.Graph;
import bluej.graph.SelectableGraphElement;

public interface GraphEditorAddToSelectionEventListener {
    void onGraphEditorElementAddToSelection(Graph graph, SelectableGraphElement element);
}
