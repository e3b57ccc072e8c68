package nlk.soup.common;

import java.io.Serializable;

import nlk.base.ObjectId;

/**
 * Where a soup is kept: its server, its folder (project) and its resource id.
 */
public class SoupLocationInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private ObjectId _serverId;
	private ObjectId _projectId;
	private ObjectId _soupResId;

	/**
	 * Keeps the three ids as given, with no null check; each getter returns the stored object
	 * itself.
	 */
	public SoupLocationInfo(ObjectId serverId, ObjectId projectId, ObjectId soupResId) {
		_serverId = serverId;
		_projectId = projectId;
		_soupResId = soupResId;
	}

	public ObjectId getServerId() {
		return _serverId;
	}

	public ObjectId getProjectId() {
		return _projectId;
	}

	public ObjectId getSoupResId() {
		return _soupResId;
	}
}
