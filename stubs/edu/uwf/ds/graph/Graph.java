package edu.uwf.ds.graph;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Stand-in for outside code that is not served: a directed graph whose vertices carry an info
 * object (an {@link hvInfo} for the layouts) and whose edges carry an edge object. Vertices are
 * found by their integer id and walked in the order they were added.
 */
public class Graph {
	private final String _name;
	private final Hashtable _vertices;
	private Vertex _first, _last;
	private int _numVertices;

	/**
	 * @param name the graph's name
	 * @param capacity the expected number of vertices (0 for no guess)
	 */
	public Graph(String name, int capacity) {
		_name = name;
		_vertices = new Hashtable(Math.max(capacity, 11));
	}

	public String getName() {
		return _name;
	}

	/**
	 * Adds a vertex.
	 * @param id its id, not used yet in this graph
	 * @param info the object it carries
	 * @param type a kind of vertex chosen by the caller
	 * @return the new vertex
	 */
	public Vertex addVertex(int id, Object info, byte type) {
		Integer key = Integer.valueOf(id);
		if (_vertices.containsKey(key))
			throw new IllegalArgumentException("Vertex " + id + " exists already in " + _name);
		Vertex v = new Vertex(id, info, type);
		_vertices.put(key, v);
		if (_last == null)
			_first = v;
		else
			_last._next = v;
		_last = v;
		_numVertices++;
		return v;
	}

	/** Returns the vertex with the given id, or null. */
	public Vertex getVertex(int id) {
		return (Vertex) _vertices.get(Integer.valueOf(id));
	}

	public Vertex getFirstVertex() {
		return _first;
	}

	public int getNumVertices() {
		return _numVertices;
	}

	/**
	 * Adds an edge between two vertices of this graph.
	 * @param edgeObject the object the edge carries, may be null
	 * @return the new edge
	 */
	public Edge addEdge(int from, int to, Object edgeObject) {
		Vertex f = getVertex(from), t = getVertex(to);
		if (f == null || t == null)
			throw new IllegalArgumentException("No vertex " + (f == null ? from : to) + " in " + _name);
		Edge e = new Edge(f, t, edgeObject);
		if (f._lastOut == null)
			f._firstOut = e;
		else
			f._lastOut._nextOut = e;
		f._lastOut = e;
		return e;
	}

	/** Returns the first edge from one vertex to another, or null. */
	public Edge getEdge(int from, int to) {
		Vertex f = getVertex(from);
		if (f == null)
			return null;
		for (Edge e = f.getFirstEdgeOut(); e != null; e = e.getNextOutEdge())
			if (e.getTo().getId() == to)
				return e;
		return null;
	}

	/**
	 * Returns the graph made of the given vertices (of this graph) and the edges between them.
	 * The new vertices and edges share the info and edge objects of this graph, and keep their
	 * ids and flags.
	 * @param vertices a Vector of Vertex
	 */
	public Graph getSubgraph(String name, Vector vertices) {
		Graph g = new Graph(name, vertices.size());
		for (int i = 0; i < vertices.size(); i++) {
			Vertex v = (Vertex) vertices.elementAt(i);
			if (g.getVertex(v.getId()) == null)
				g.addVertex(v.getId(), v.getObject(), v.getType()).setFlags(v.getFlags());
		}
		for (Vertex v = g.getFirstVertex(); v != null; v = v.getNextVertex()) {
			Vertex orig = getVertex(v.getId());
			for (Edge e = orig.getFirstEdgeOut(); e != null; e = e.getNextOutEdge())
				if (g.getVertex(e.getTo().getId()) != null)
					g.addEdge(v.getId(), e.getTo().getId(), e.getEdgeObject());
		}
		return g;
	}
}
