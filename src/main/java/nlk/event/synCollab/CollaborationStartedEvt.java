package nlk.event.synCollab;

import core.base.Module;
import core.event.ModuleEvt;
import nlk.base.ObjectId;

/**
 * Posted when a collaboration session starts on the map _mapId.
 */
public class CollaborationStartedEvt extends ModuleEvt {
	private static final long serialVersionUID = 1L;

	public ObjectId _mapId;

	public CollaborationStartedEvt() {
	}

	public CollaborationStartedEvt(Module module) {
		super(module);
	}

	/**
	 * Null until a sender sets _mapId; no constructor here takes it.
	 */
	public ObjectId getMapId() {
		return _mapId;
	}
}
