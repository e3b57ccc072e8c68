package nlk.resio;

import java.io.Serializable;

import nlk.base.ResourceInfo;

/**
 * What a lock on a resource is: the resource's info when the lock was taken, whether the lock
 * is restricted (annotate only, so the principal part may not be saved) and who holds it.
 */
public class LockInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private ResourceInfo _resourceInfo;
	private boolean _restricted;
	private String _holder;

	public LockInfo(ResourceInfo resourceInfo, boolean restricted, String holder) {
		_resourceInfo = resourceInfo;
		_restricted = restricted;
		_holder = holder;
	}

	public ResourceInfo getResourceInfo() {
		return _resourceInfo;
	}

	public boolean isRestricted() {
		return _restricted;
	}

	public String getHolder() {
		return _holder;
	}

	void setHolder(String holder) {
		_holder = holder;
	}
}
