package nlk.util.storableEvents;

import java.util.Vector;

import nlk.base.ObjectId;

/**
 * A nested node changed: "401" expanded or shrunk, "402" nodes added to it, "403" nodes removed
 * from it (their ids).
 */
public class BigNodeAction extends Action {
	private static final long serialVersionUID = 1L;

	/**
	 * Null for a "403" built from a remove command, which carries no node id.
	 */
	protected ObjectId _nodeId;
	protected Vector _entityIds;
	protected boolean _expanded;

	/**
	 * For "402"/"403"; _expanded stays false.
	 */
	public BigNodeAction(String actionId, String clientUserName, ObjectId nodeId, Vector entityIds) {
		super(actionId, clientUserName);
		_nodeId = nodeId;
		_entityIds = entityIds;
	}

	/**
	 * For "401"; _entityIds stays null.
	 */
	public BigNodeAction(String actionId, String clientUserName, ObjectId nodeId, boolean expanded) {
		super(actionId, clientUserName);
		_nodeId = nodeId;
		_expanded = expanded;
	}

	public ObjectId getNodeId() {
		return _nodeId;
	}

	public Vector getVectorOfEntities() {
		return _entityIds;
	}

	public boolean isNodeExpanded() {
		return _expanded;
	}
}
