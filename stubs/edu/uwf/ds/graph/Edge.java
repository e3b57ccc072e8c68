package edu.uwf.ds.graph;

/**
 * Stand-in for outside code that is not served: a directed edge of a {@link Graph}, carrying an
 * edge object (which may be null), linked into its source vertex's list of outgoing edges.
 */
public class Edge {
	private final Vertex _from, _to;
	private Object _edgeObject;
	Edge _nextOut;

	Edge(Vertex from, Vertex to, Object edgeObject) {
		_from = from;
		_to = to;
		_edgeObject = edgeObject;
	}

	public Vertex getFrom() {
		return _from;
	}

	public Vertex getTo() {
		return _to;
	}

	public Object getEdgeObject() {
		return _edgeObject;
	}

	public void setEdgeObject(Object edgeObject) {
		_edgeObject = edgeObject;
	}

	/** Returns the next outgoing edge of the same source vertex, or null. */
	public Edge getNextOutEdge() {
		return _nextOut;
	}
}
