package nlk.exception.resio;

import nlk.resio.LockInfo;

/**
 * Thrown when a lock is asked for a resource that another holder has locked; carries that
 * holder's lock.
 */
public class ResourceAlreadyLockedXcp extends ResioXcp {
	private static final long serialVersionUID = 1L;

	private LockInfo _lockInfo;

	/**
	 * The lock given is the other holder's lock, kept as it is for getLockInfo.
	 */
	public ResourceAlreadyLockedXcp(LockInfo lockInfo) {
		super(ALREADY_LOCKED, "The resource is locked by another user");
		_lockInfo = lockInfo;
	}

	public LockInfo getLockInfo() {
		return _lockInfo;
	}
}
