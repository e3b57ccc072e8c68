package nlk.event.soup;

import core.base.Module;
import core.event.ModuleEvt;
import nlk.base.ObjectId;

/**
 * Posted when the soup _projectId has been created on the server _serverId at _timestamp.
 */
public class SoupCreatedEvt extends ModuleEvt {
	private static final long serialVersionUID = 1L;

	public ObjectId _serverId;
	public ObjectId _projectId;
	/**
	 * Stays zero unless the full constructor is used.
	 */
	public long _timestamp;

	public SoupCreatedEvt() {
	}

	public SoupCreatedEvt(Module module) {
		super(module);
	}

	/**
	 * Stores the ids as given; nothing here checks them for null.
	 */
	public SoupCreatedEvt(Module module, ObjectId serverId, ObjectId projectId, long timestamp) {
		super(module);
		_serverId = serverId;
		_projectId = projectId;
		_timestamp = timestamp;
	}
}
