package nlk.soup.common;

import java.io.Serializable;

import nlk.base.ObjectId;

/**
 * Where the discussion thread of a claim is: its server, folder and resource id, and its name.
 */
public class SoupDTInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private ObjectId _serverId;
	private ObjectId _folderId;
	private ObjectId _dtResId;
	private String _name;

	public SoupDTInfo(ObjectId serverId, ObjectId folderId, ObjectId dtResId, String name) {
		_serverId = serverId;
		_folderId = folderId;
		_dtResId = dtResId;
		_name = name;
	}

	public ObjectId getServerId() {
		return _serverId;
	}

	public ObjectId getFolderId() {
		return _folderId;
	}

	public ObjectId getDTResId() {
		return _dtResId;
	}

	public String getName() {
		return _name;
	}

	/**
	 * This gives the thread's name, and may be null.
	 */
	public String toString() {
		return _name;
	}
}
