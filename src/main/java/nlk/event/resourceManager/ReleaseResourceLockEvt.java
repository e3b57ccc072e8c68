/*
 * Asks for a lock to be released, naming the lock only by its LockToken, and can carry a progress
 * reporter.
 */
package nlk.event.resourceManager;

import core.base.Module;
import core.event.ModuleEvt;
import core.util.ProgressReporter;
import nlk.resio.LockToken;

/**
 * Posted to release the lock _lockToken.
 */
public class ReleaseResourceLockEvt extends ModuleEvt {
	private static final long serialVersionUID = 1L;

	public LockToken _lockToken;
	/**
	 * Transient, so it is null in any copy of the event that went through Java serialization.
	 */
	public transient ProgressReporter _progressReporter;

	public ReleaseResourceLockEvt() {
	}

	public ReleaseResourceLockEvt(Module module) {
		super(module);
	}

	public ReleaseResourceLockEvt(Module module, LockToken lockToken, ProgressReporter progressReporter) {
		super(module);
		_lockToken = lockToken;
		_progressReporter = progressReporter;
	}
}
