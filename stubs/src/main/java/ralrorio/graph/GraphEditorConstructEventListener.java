/* Stand-in for the host (a BlueJ build with the ralrorio hooks); not part of the extension. */
package ralrorio.graph;

import bluej.graph.GraphEditor;

public interface GraphEditorConstructEventListener {
    void onGraphEditorConstruct(GraphEditor graphEditor);
}
