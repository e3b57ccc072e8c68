package nlk.resio;

import java.io.Serializable;

import nlk.base.ObjectId;

/**
 * A lock held on a resource of a server, until it is released or its time runs out.
 */
public class LockToken implements Serializable {
	private static final long serialVersionUID = 1L;

	private ObjectId _serverId;
	private ObjectId _resourceId;
	private LockInfo _lockInfo;
	private long _expires;

	public LockToken(ObjectId serverId, ObjectId resourceId, LockInfo lockInfo, long expires) {
		_serverId = serverId;
		_resourceId = resourceId;
		_lockInfo = lockInfo;
		_expires = expires;
	}

	public ObjectId getServerId() {
		return _serverId;
	}

	public ObjectId getResourceId() {
		return _resourceId;
	}

	public LockInfo getLockInfo() {
		return _lockInfo;
	}

	/** An annotate-only lock: the principal part may not be saved under it. */
	public boolean isRestricted() {
		return _lockInfo != null && _lockInfo.isRestricted();
	}

	public boolean isExpired() {
		return System.currentTimeMillis() > _expires;
	}

	public String toString() {
		return "LockToken[" + _serverId + "/" + _resourceId + "]";
	}
}
