/*
 * Pairs a graphical node with the centre position it takes in a layout; the constructor sets the
 * values and the getters read them back.
 */
package nlk.autolayout;

import java.io.Serializable;

import nlk.base.GraphicalNode;

/**
 * Where one graphical node goes in a layout: the centre (x,y), as GraphicalNode.getX/getY.
 */
public class RestoreInfoNode implements Serializable {
	private static final long serialVersionUID = 1L;

	protected GraphicalNode _gNode;
	protected int _x, _y;

	public RestoreInfoNode(GraphicalNode gNode, int x, int y) {
		_gNode = gNode;
		_x = x;
		_y = y;
	}

	public GraphicalNode getGNode() {
		return _gNode;
	}

	public int getX() {
		return _x;
	}

	public int getY() {
		return _y;
	}

	/**
	 * The label prints as null when no node is held, for example RestoreInfoNode[null 40,25].
	 */
	public String toString() {
		return "RestoreInfoNode[" + (_gNode == null ? null : _gNode.getNodeLabel()) + " " + _x + "," + _y + "]";
	}
}
