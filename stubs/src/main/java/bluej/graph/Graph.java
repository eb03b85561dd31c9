/* Stand-in for the host (a BlueJ build with the ralrorio hooks); not part of the extension. */
package bluej.graph;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class Graph {
    public abstract Iterator<? extends Vertex> getVertices();

    public abstract Iterator<? extends Edge> getEdges();

    /** The element at a point: the topmost vertex, else an edge, else null. */
    public SelectableGraphElement findGraphElement(int x, int y) {
        List<Vertex> vertices = new ArrayList<>();
        getVertices().forEachRemaining(vertices::add);
        for (int i = vertices.size() - 1; i >= 0; i--)
            if (vertices.get(i).contains(x, y)) return vertices.get(i);
        for (Iterator<? extends Edge> it = getEdges(); it.hasNext();) {
            Edge e = it.next();
            if (e.contains(x, y)) return e;
        }
        return null;
    }
}
