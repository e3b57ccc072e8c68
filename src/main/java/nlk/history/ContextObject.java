package nlk.history;

import java.io.Serializable;

import nlk.base.ObjectId;
import nlk.base.ResourceInfo;

/**
 * One entry of the history: a visited resource (map or other), known by its resource id. Two
 * entries for the same resource are equal, so the history finds a resource whichever entry was
 * made for it.
 */
public class ContextObject implements Serializable {
	private static final long serialVersionUID = 1L;

	private ResourceInfo _resourceInfo;
	/**
	 * Stays -1 until setPosition is called. It is used only by toString.
	 */
	private int _position = -1;

	/**
	 * ri must not be null: getId, getName, equals and hashCode all read it.
	 */
	public ContextObject(ResourceInfo ri) {
		_resourceInfo = ri;
	}

	public ObjectId getId() {
		return _resourceInfo.getResourceId();
	}

	public ResourceInfo getResourceInfo() {
		return _resourceInfo;
	}

	public String getName() {
		return _resourceInfo.getResourceName();
	}

	/** The slot of the history this entry was put in. */
	public void setPosition(int position) {
		_position = position;
	}

	/**
	 * Equality and hash go by resource id alone, so two entries for one resource match whatever
	 * their position or ResourceInfo object.
	 */
	public boolean equals(Object o) {
		return o instanceof ContextObject && getId().equals(((ContextObject) o).getId());
	}

	public int hashCode() {
		return getId().hashCode();
	}

	public String toString() {
		return getName() + " @" + _position;
	}
}
