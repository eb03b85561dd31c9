/* Stand-in for the host (a BlueJ build with the ralrorio hooks); not part of the extension. */
package bluej.graph;

/** A line between two vertices. */
public abstract class Edge extends SelectableGraphElement {
    public Vertex from;
    public Vertex to;

    public Edge(Vertex from, Vertex to) {
        this.from = from;
        this.to = to;
    }
}
