package nlk.base;

import java.util.Hashtable;

/**
 * A directed line from a first node to a second node (a concept and a linking phrase);
 * bidirectional when it reads both ways. The nodes hold the connection in their incoming and
 * outgoing lists; callers wire both ends.
 */
public class Connection extends Entity {
	/**
	 * The bidirectional flag starts false. The connection is not added to either node's lists
	 * here.
	 */
	private static final long serialVersionUID = 1L;

	private Node _firstNode;
	private Node _secondNode;
	private boolean _bidirectional;

	public Connection(Node first, Node second) {
		_firstNode = first;
		_secondNode = second;
	}

	public Node getFirstNodeRef() {
		return _firstNode;
	}

	public Node getSecondNodeRef() {
		return _secondNode;
	}

	public void setFirstNodeRef(Node n) {
		_firstNode = n;
	}

	public void setSecondNodeRef(Node n) {
		_secondNode = n;
	}

	/** Swaps the first and second node; the nodes' connection lists are the caller's. */
	public void reverseDirection() {
		Node n = _firstNode;
		_firstNode = _secondNode;
		_secondNode = n;
	}

	public boolean isBidirectional() {
		return _bidirectional;
	}

	public void setBidirectional(boolean b) {
		_bidirectional = b;
	}

	/** The copy joins the copies of its nodes when they were copied too. */
	protected void copyReferences(Entity copy, Hashtable copies) {
		Connection c = (Connection) copy;
		// A node that was not copied in the same operation stays shared, so the copy stays joined
		// to the original node.
		c._firstNode = (Node) mapped(_firstNode, copies);
		c._secondNode = (Node) mapped(_secondNode, copies);
	}
}
