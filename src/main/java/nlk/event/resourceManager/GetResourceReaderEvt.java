package nlk.event.resourceManager;

import core.base.Module;
import core.event.ModuleEvt;
import core.util.ProgressReporter;
import nlk.base.ObjectId;

/**
 * Posted to get a reader of the part _partName (null for the principal part) of the resource
 * _resourceId. The ACL helper travels in the transaction object under "acl.xcp.helper".
 */
public class GetResourceReaderEvt extends ModuleEvt {
	private static final long serialVersionUID = 1L;

	public ObjectId _serverId;
	public ObjectId _folderId;
	public ObjectId _resourceId;
	/**
	 * Null asks for the principal part; the long constructor never sets it, so it stays null
	 * unless assigned.
	 */
	public String _partName;
	public String _account;
	public String _password;
	/**
	 * Transient: not serialized, so it is null after the event is read back.
	 */
	public transient ProgressReporter _progressReporter;

	public GetResourceReaderEvt() {
	}

	public GetResourceReaderEvt(Module module) {
		super(module);
	}

	public GetResourceReaderEvt(Module module, ObjectId serverId, ObjectId folderId, ObjectId resourceId, String account, String password, ProgressReporter progressReporter) {
		super(module);
		_serverId = serverId;
		_folderId = folderId;
		_resourceId = resourceId;
		_account = account;
		_password = password;
		_progressReporter = progressReporter;
	}
}
