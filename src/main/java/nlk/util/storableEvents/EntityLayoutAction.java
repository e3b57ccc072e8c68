package nlk.util.storableEvents;

import java.util.Vector;

/**
 * A new layout of the map ("201"): for the layout before and after, the canvas as
 * [height, width] strings, the nodes as [id, class name, x, y] and the connections as
 * [id, points, saved coordinates, style].
 */
public class EntityLayoutAction extends Action {
	private static final long serialVersionUID = 1L;

	/**
	 * Each prev/new pair describes the same part of the map before and after the layout. The
	 * vectors are stored as passed.
	 */
	protected Vector _prevCanvasInfo, _newCanvasInfo, _prevNodes, _newNodes, _prevEdges, _newEdges;

	/**
	 * toAction only gets one of these from the handler, and only for layout events that have a
	 * requesting event.
	 */
	public EntityLayoutAction(String actionId, String clientUserName, Vector prevCanvasInfo, Vector newCanvasInfo,
			Vector prevNodes, Vector newNodes, Vector prevEdges, Vector newEdges) {
		super(actionId, clientUserName);
		_prevCanvasInfo = prevCanvasInfo;
		_newCanvasInfo = newCanvasInfo;
		_prevNodes = prevNodes;
		_newNodes = newNodes;
		_prevEdges = prevEdges;
		_newEdges = newEdges;
	}

	public Vector getPrevCanvasInfo() {
		return _prevCanvasInfo;
	}

	public Vector getNewCanvasInfo() {
		return _newCanvasInfo;
	}

	public Vector getPrevNodes() {
		return _prevNodes;
	}

	public Vector getNewNodes() {
		return _newNodes;
	}

	public Vector getPrevEdges() {
		return _prevEdges;
	}

	public Vector getNewEdges() {
		return _newEdges;
	}
}
