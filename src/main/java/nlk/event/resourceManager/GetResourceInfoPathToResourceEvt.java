package nlk.event.resourceManager;

import core.base.Module;
import core.event.ModuleEvt;
import nlk.base.ObjectId;

/**
 * Posted to get the ResourceInfos of the resource _resourceId and of its folders, innermost first
 * and the place last (_folderId may be null). The ACL helper travels in the transaction object
 * under "acl.xcp.helper".
 */
public class GetResourceInfoPathToResourceEvt extends ModuleEvt {
	private static final long serialVersionUID = 1L;

	public ObjectId _serverId;
	public ObjectId _folderId;
	public ObjectId _resourceId;
	public String _account;
	/**
	 * Unlike its sibling requests this one has no ProgressReporter field.
	 */
	public String _password;

	public GetResourceInfoPathToResourceEvt() {
	}

	public GetResourceInfoPathToResourceEvt(Module module) {
		super(module);
	}

	/**
	 * folderId may be null, as the class comment allows; the constructor stores every argument
	 * unchecked.
	 */
	public GetResourceInfoPathToResourceEvt(Module module, ObjectId serverId, ObjectId folderId, ObjectId resourceId, String account, String password) {
		super(module);
		_serverId = serverId;
		_folderId = folderId;
		_resourceId = resourceId;
		_account = account;
		_password = password;
	}
}
