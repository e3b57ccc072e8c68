/*
 * Identifies a stored resource by three ObjectIds (server, folder, resource). Two references are
 * equal only when all three ids match, with null matching only null; the hash uses just the
 * resource id.
 */
package nlk.base;

import java.io.Serializable;

/**
 * Where a resource lives: its server, its folder (project) and its own id.
 */
public class ResourceReference implements Serializable {
	private static final long serialVersionUID = 1L;

	private ObjectId _serverId;
	private ObjectId _projectId;
	private ObjectId _resourceId;

	public ResourceReference(ObjectId serverId, ObjectId projectId, ObjectId resourceId) {
		_serverId = serverId;
		_projectId = projectId;
		_resourceId = resourceId;
	}

	public ObjectId getServerId() {
		return _serverId;
	}

	public ObjectId getProjectId() {
		return _projectId;
	}

	public ObjectId getResourceId() {
		return _resourceId;
	}

	public boolean equals(Object o) {
		if (!(o instanceof ResourceReference))
			return false;
		ResourceReference r = (ResourceReference) o;
		return same(_serverId, r._serverId) && same(_projectId, r._projectId) && same(_resourceId, r._resourceId);
	}

	private static boolean same(Object a, Object b) {
		return a == null ? b == null : a.equals(b);
	}

	/**
	 * Hashing only the resource id stays consistent with equals, because references that are equal
	 * share that id; references that differ only in server or folder fall in the same bucket.
	 */
	public int hashCode() {
		return _resourceId == null ? 0 : _resourceId.hashCode();
	}

	/**
	 * Gives e.g. "s/p/r"; a null id prints as "null".
	 */
	public String toString() {
		return _serverId + "/" + _projectId + "/" + _resourceId;
	}
}
