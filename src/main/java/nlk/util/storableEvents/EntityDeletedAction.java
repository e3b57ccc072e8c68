package nlk.util.storableEvents;

import java.util.Vector;

/**
 * Graphical entities deleted from a map ("002"), kept by their ObjectIds.
 */
public class EntityDeletedAction extends Action {
	private static final long serialVersionUID = 1L;

	/**
	 * ObjectIds, not entities; a single delete command gives a one-element vector.
	 */
	protected Vector _entityIds;

	public EntityDeletedAction(String actionId, String clientUserName, Vector entityIds) {
		super(actionId, clientUserName);
		_entityIds = entityIds;
	}

	/** The ids of the deleted graphical entities. */
	public Vector getVectorOfEntities() {
		return _entityIds;
	}
}
