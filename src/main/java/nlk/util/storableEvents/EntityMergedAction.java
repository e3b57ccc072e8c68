package nlk.util.storableEvents;

import java.util.Vector;

import nlk.base.GraphicalEntity;
import nlk.base.ObjectId;

/**
 * Nodes merged into one ("501"): the ids of the merged nodes and a copy of the node they were
 * merged into.
 */
public class EntityMergedAction extends Action {
	private static final long serialVersionUID = 1L;

	protected Vector _entityIds;
	protected GraphicalEntity _ge;

	/**
	 * The code "501" is shared with EntityReplacedAction; toEvent tells the two apart by class.
	 */
	public EntityMergedAction(String actionId, String clientUserName, Vector entityIds, GraphicalEntity ge) {
		super(actionId, clientUserName);
		_entityIds = entityIds;
		_ge = ge;
	}

	public Vector getVectorOfEntities() {
		return _entityIds;
	}

	public GraphicalEntity getGraphicalEntity() {
		return _ge;
	}

	public ObjectId getGraphicalEntityId() {
		// Null when no node was given.
		return _ge == null ? null : _ge.getId();
	}
}
