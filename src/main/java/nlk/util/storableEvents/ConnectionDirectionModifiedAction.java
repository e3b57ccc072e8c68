package nlk.util.storableEvents;

import nlk.base.ObjectId;

/**
 * A connection's direction changed: "702" reversed, "701" made (or no longer) bidirectional.
 */
public class ConnectionDirectionModifiedAction extends Action {
	private static final long serialVersionUID = 1L;

	protected ObjectId _entityId;
	/** For "701": the new bidirectional value. */
	public boolean _biDirectionalValue;

	/**
	 * _biDirectionalValue is set after construction and stays false for "702".
	 */
	public ConnectionDirectionModifiedAction(String actionId, String clientUserName, ObjectId entityId) {
		super(actionId, clientUserName);
		_entityId = entityId;
	}

	public ObjectId getEntityId() {
		return _entityId;
	}
}
