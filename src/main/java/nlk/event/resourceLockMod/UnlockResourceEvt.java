/*
 * Asks for the lock on one resource to be released, naming it by server, folder and resource ids.
 * Unlike LockResourceEvt, it sends no lock type.
 */
package nlk.event.resourceLockMod;

import core.base.Module;
import core.event.ModuleEvt;
import core.util.ProgressReporter;
import nlk.base.ObjectId;

/**
 * Posted to release the lock held on the resource _resourceId.
 */
public class UnlockResourceEvt extends ModuleEvt {
	private static final long serialVersionUID = 1L;

	public ObjectId _serverId;
	public ObjectId _folderId;
	public ObjectId _resourceId;
	/**
	 * Transient, so a serialized copy of the event arrives with this reporter null.
	 */
	public transient ProgressReporter _progressReporter;

	public UnlockResourceEvt() {
	}

	public UnlockResourceEvt(Module module) {
		super(module);
	}

	/**
	 * The single-argument constructor leaves every id and the reporter null.
	 */
	public UnlockResourceEvt(Module module, ObjectId serverId, ObjectId folderId, ObjectId resourceId, ProgressReporter progressReporter) {
		super(module);
		_serverId = serverId;
		_folderId = folderId;
		_resourceId = resourceId;
		_progressReporter = progressReporter;
	}
}
