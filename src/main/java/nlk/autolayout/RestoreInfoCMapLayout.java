package nlk.autolayout;

import edu.uwf.ds.graph.Edge;
import edu.uwf.ds.graph.Graph;
import edu.uwf.ds.graph.Vertex;
import edu.uwf.ds.graph.hvInfo;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Vector;

import nlk.base.ConceptMap;
import nlk.base.Connection;
import nlk.base.GraphicalConceptMap;
import nlk.base.GraphicalConnection;
import nlk.base.GraphicalNode;
import nlk.base.Node;

/**
 * A layout of (part of) a graphical map, to apply or to restore: where each node goes
 * (RestoreInfoNode, centres), how each connection is drawn (RestoreInfoEdge), and the canvas
 * (its corner and size). Nodes and connections it does not name keep their places.
 */
public class RestoreInfoCMapLayout implements Serializable {
	private static final long serialVersionUID = 1L;

	protected GraphicalConceptMap _gcm;
	protected Vector _nodes = new Vector();	// RestoreInfoNode
	protected Vector _edges = new Vector();	// RestoreInfoEdge
	protected int _minX, _minY, _canvasWidth, _canvasHeight;

	/** The layout the map has now: every node and connection, and its canvas. */
	public RestoreInfoCMapLayout(GraphicalConceptMap gcm) {
		_gcm = gcm;
		ConceptMap cmap = gcm.getConceptMapRef();
		// Concepts first, then linking phrases; only nodes drawn in this graphical map (rep a
		// GraphicalNode) are recorded.
		addNodes(cmap.getConceptRefs());
		addNodes(cmap.getLinkingPhraseRefs());
		for (Enumeration e = cmap.getConnectionRefs(); e.hasMoreElements();) {
			// Connections whose rep in gcm is not a GraphicalConnection, null included, are left
			// out.
			Object gc = ((Connection) e.nextElement()).getGraphicalRepRef(gcm.getId());
			if (gc instanceof GraphicalConnection)
				_edges.addElement(new RestoreInfoEdge((GraphicalConnection) gc));
		}
		// _minX and _minY stay 0 for the current layout.
		_canvasWidth = gcm.getCanvasWidth();
		_canvasHeight = gcm.getCanvasHeight();
	}

	private void addNodes(Enumeration nodes) {
		while (nodes.hasMoreElements()) {
			Object gn = ((Node) nodes.nextElement()).getGraphicalRepRef(_gcm.getId());
			if (gn instanceof GraphicalNode)
				_nodes.addElement(new RestoreInfoNode((GraphicalNode) gn, ((GraphicalNode) gn).getX(), ((GraphicalNode) gn).getY()));
		}
	}

	/**
	 * The layout of a laid-out graph: each vertex's box (top-left corner in its hvInfo) gives the
	 * centre of its node, each RestoreInfoEdge edge object a connection; the canvas is
	 * (x,y,width,height).
	 */
	public RestoreInfoCMapLayout(Graph graph, GraphicalConceptMap gcm, int x, int y, int width, int height) {
		_gcm = gcm;
		for (Vertex v = graph.getFirstVertex(); v != null; v = v.getNextVertex()) {
			hvInfo vi = (hvInfo) v.getObject();
			// Each vertex's hvInfo must hold a Node, or the cast fails.
			Object gn = ((Node) vi.getObject()).getGraphicalRepRef(gcm.getId());
			if (gn instanceof GraphicalNode)
				_nodes.addElement(new RestoreInfoNode((GraphicalNode) gn, vi.getX() + vi.getWidth() / 2, vi.getY() + vi.getHeight() / 2));
			// Only outgoing edges are walked, so each edge is taken once, from its source vertex.
			// Edge objects that are not RestoreInfoEdges or have no connection are skipped.
			for (Edge e = v.getFirstEdgeOut(); e != null; e = e.getNextOutEdge())
				if (e.getEdgeObject() instanceof RestoreInfoEdge && ((RestoreInfoEdge) e.getEdgeObject()).getGraphicalConnection() != null)
					_edges.addElement(e.getEdgeObject());
		}
		_minX = x;
		_minY = y;
		_canvasWidth = width;
		_canvasHeight = height;
	}

	/** A layout rebuilt from its parts (nodes and edges whose entity is gone are left out). */
	public RestoreInfoCMapLayout(GraphicalConceptMap gcm, Vector nodes, Vector edges, int height, int width) {
		_gcm = gcm;
		// Parts whose node or connection is null are dropped.
		for (int i = 0; i < nodes.size(); i++)
			if (((RestoreInfoNode) nodes.elementAt(i)).getGNode() != null)
				_nodes.addElement(nodes.elementAt(i));
		for (int i = 0; i < edges.size(); i++)
			if (((RestoreInfoEdge) edges.elementAt(i)).getGraphicalConnection() != null)
				_edges.addElement(edges.elementAt(i));
		_canvasWidth = width;
		// _minX and _minY stay 0.
		_canvasHeight = height;
	}

	public GraphicalConceptMap getGraphicalConceptMap() {
		return _gcm;
	}

	/** The RestoreInfoNodes. */
	public Enumeration getRestoreInfosNodes() {
		// Enumerates the live vector, not a copy.
		return _nodes.elements();
	}

	/** The RestoreInfoEdges. */
	public Enumeration getRestoreInfosEdges() {
		// Also the live vector.
		return _edges.elements();
	}

	public int getMinX() {
		return _minX;
	}

	public int getMinY() {
		return _minY;
	}

	public int getCanvasWidth() {
		return _canvasWidth;
	}

	public int getCanvasHeight() {
		return _canvasHeight;
	}
}
