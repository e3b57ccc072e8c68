package nlk.event.resourceManager;

import core.base.Module;
import core.event.ModuleEvt;
import core.util.ProgressReporter;
import nlk.base.MIMEType;
import nlk.base.ObjectId;

/**
 * Posted to find a resource by its id, or else, relative to the folder _relativeFolderId, by its
 * MIME type _mimeType and its names _resourceNames. The ACL helper travels in the transaction
 * object under "acl.xcp.helper".
 */
public class GetResourceReaderViaHeuristicEvt extends ModuleEvt {
	private static final long serialVersionUID = 1L;

	public ObjectId _serverId;
	public ObjectId _folderId;
	public ObjectId _relativeServerId;
	public ObjectId _relativeFolderId;
	public ObjectId _resourceId;
	public MIMEType _mimeType;
	/**
	 * Tried when the id does not find the resource; the array is stored as given, so later changes
	 * by the caller show through.
	 */
	public String[] _resourceNames;
	/**
	 * The long constructor never sets this, so it stays null, the principal part, unless assigned.
	 */
	public String _partName;
	public String _account;
	public String _password;
	public transient ProgressReporter _progressReporter;

	public GetResourceReaderViaHeuristicEvt() {
	}

	public GetResourceReaderViaHeuristicEvt(Module module) {
		super(module);
	}

	/**
	 * Parameters follow the field order: target ids, then the relative server and folder, then the
	 * resource id.
	 */
	public GetResourceReaderViaHeuristicEvt(Module module, ObjectId serverId, ObjectId folderId, ObjectId relativeServerId, ObjectId relativeFolderId, ObjectId resourceId, MIMEType mimeType, String[] resourceNames, String account, String password, ProgressReporter progressReporter) {
		super(module);
		_serverId = serverId;
		_folderId = folderId;
		_relativeServerId = relativeServerId;
		_relativeFolderId = relativeFolderId;
		_resourceId = resourceId;
		_mimeType = mimeType;
		_resourceNames = resourceNames;
		_account = account;
		_password = password;
		_progressReporter = progressReporter;
	}
}
