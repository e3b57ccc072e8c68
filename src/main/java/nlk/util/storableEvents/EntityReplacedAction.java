/*
 * Records one graphical entity giving way to another by their two ObjectIds; StorableEvents builds
 * it from a CMapReplaceEntityEvt and, for replay, hands it to
 * StorableEventHandler.handleEntityReplacedAction.
 */
package nlk.util.storableEvents;

import nlk.base.ObjectId;

/**
 * One graphical entity replaced by another ("501").
 */
public class EntityReplacedAction extends Action {
	private static final long serialVersionUID = 1L;

	protected ObjectId _oldEntityId, _newEntityId;

	public EntityReplacedAction(String actionId, String clientUserName, ObjectId oldEntityId, ObjectId newEntityId) {
		super(actionId, clientUserName);
		_oldEntityId = oldEntityId;
		_newEntityId = newEntityId;
	}

	public ObjectId getOldEntityId() {
		return _oldEntityId;
	}

	public ObjectId getNewEntityId() {
		return _newEntityId;
	}
}
