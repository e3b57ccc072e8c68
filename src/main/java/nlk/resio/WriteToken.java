package nlk.resio;

import java.io.File;
import java.util.Hashtable;

import nlk.base.ObjectId;
import nlk.base.ResourceInfo;

/**
 * A write in progress: the parts written so far (name to bytes and name to MIME type), kept
 * until the write is done (for a remote server, then sent in one call). Opaque to the callers.
 */
public class WriteToken {
	/**
	 * A local write uses _folder and _replaced, and a remote write uses _folderId and _replacedId.
	 * The other pair stays null.
	 */
	ObjectId _serverId;
	File _folder;
	ResourceInfo _resourceInfo;
	File _replaced;
	boolean _savePrincipalPart;
	Hashtable _data = new Hashtable();
	Hashtable _mimeTypes = new Hashtable();
	// a write to a remote server: the folder and the resource replaced, by id
	ObjectId _folderId;
	ObjectId _replacedId;

	WriteToken(ObjectId serverId, File folder, ResourceInfo ri, File replaced, boolean savePrincipalPart) {
		_serverId = serverId;
		_folder = folder;
		_resourceInfo = ri;
		_replaced = replaced;
		_savePrincipalPart = savePrincipalPart;
	}

	/** A write to the folder folderId of a remote server, replacing replacedId unless it is null. */
	WriteToken(ObjectId serverId, ObjectId folderId, ResourceInfo ri, ObjectId replacedId, boolean savePrincipalPart) {
		_serverId = serverId;
		_folderId = folderId;
		_resourceInfo = ri;
		_replacedId = replacedId;
		_savePrincipalPart = savePrincipalPart;
	}

	/**
	 * Parts are keyed by name, so putting a name again replaces both its bytes and its type. A
	 * null MIME type is stored as application/octet-stream. Hashtable throws on a null part name
	 * or null data.
	 */
	synchronized void put(String part, String mimeType, byte[] data) {
		_data.put(part, data);
		_mimeTypes.put(part, mimeType == null ? "application/octet-stream" : mimeType);
	}

	public ObjectId getServerId() {
		return _serverId;
	}
}
