package nlk.util.storableEvents;

import nlk.base.GraphicalEntity;

/**
 * A control point of an entity: "301" moved (for a connection end, to node connection point
 * nodeConPt), "302" removed, "303" added.
 */
public class ControlPointAction extends Action {
	private static final long serialVersionUID = 1L;

	/**
	 * _nodeConnectionPt is -1 except for a moved connection control point ("301").
	 */
	protected int _ctrlPt, _nodeConnectionPt, _x, _y;
	/**
	 * The entity itself, not its id.
	 */
	protected GraphicalEntity _ge;

	public ControlPointAction(String actionId, String clientUserName, int ctrlPt, int nodeConPt, int x, int y, GraphicalEntity ge) {
		super(actionId, clientUserName);
		_ctrlPt = ctrlPt;
		_nodeConnectionPt = nodeConPt;
		_x = x;
		_y = y;
		_ge = ge;
	}

	public int getCtrlPt() {
		return _ctrlPt;
	}

	public int getNodeConnectionPt() {
		return _nodeConnectionPt;
	}

	public int getX() {
		return _x;
	}

	public int getY() {
		return _y;
	}

	public GraphicalEntity getGraphicalEntity() {
		return _ge;
	}
}
