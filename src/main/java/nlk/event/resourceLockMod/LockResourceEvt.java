/*
 * Asks for a lock on one resource, named by server, folder and resource ids, together with the
 * kind of lock wanted; LockResourceRepEvt carries the answer back.
 */
package nlk.event.resourceLockMod;

import core.base.Module;
import core.event.ModuleEvt;
import core.util.ProgressReporter;
import nlk.base.ObjectId;

/**
 * Posted to take a lock of the type _lockType ("WRITE_LOCK", "ANY_LOCK") on the resource
 * _resourceId.
 */
public class LockResourceEvt extends ModuleEvt {
	private static final long serialVersionUID = 1L;

	public ObjectId _serverId;
	public ObjectId _folderId;
	public ObjectId _resourceId;
	public String _lockType;
	/**
	 * Transient, so a serialized copy of the event arrives with this reporter null.
	 */
	public transient ProgressReporter _progressReporter;

	public LockResourceEvt() {
	}

	public LockResourceEvt(Module module) {
		super(module);
	}

	/**
	 * The single-argument constructor leaves the ids, lock type and reporter null; this one fills
	 * them all at once.
	 */
	public LockResourceEvt(Module module, ObjectId serverId, ObjectId folderId, ObjectId resourceId, String lockType, ProgressReporter progressReporter) {
		super(module);
		_serverId = serverId;
		_folderId = folderId;
		_resourceId = resourceId;
		_lockType = lockType;
		_progressReporter = progressReporter;
	}
}
