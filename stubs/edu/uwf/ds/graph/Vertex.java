package edu.uwf.ds.graph;

/**
 * Stand-in for outside code that is not served: a vertex of a {@link Graph}, with its id, the
 * object it carries, a type, flag bits (4 marks a selected vertex for the layouts) and its
 * outgoing edges.
 */
public class Vertex {
	/** The flag bit of a selected vertex. */
	public static final byte SELECTED = 4;

	private final int _id;
	private final Object _object;
	private final byte _type;
	private byte _flags;
	Vertex _next;
	Edge _firstOut, _lastOut;

	Vertex(int id, Object object, byte type) {
		_id = id;
		_object = object;
		_type = type;
	}

	public int getId() {
		return _id;
	}

	public Object getObject() {
		return _object;
	}

	public byte getType() {
		return _type;
	}

	public byte getFlags() {
		return _flags;
	}

	public void setFlags(byte flags) {
		_flags = flags;
	}

	/** Returns the first outgoing edge, or null. */
	public Edge getFirstEdgeOut() {
		return _firstOut;
	}

	/** Returns the next vertex of the graph, or null after the last. */
	public Vertex getNextVertex() {
		return _next;
	}

	public String toString() {
		return "Vertex " + _id;
	}
}
