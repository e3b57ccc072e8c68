package nlk.event.resourceManager;

import core.base.Module;
import core.event.ModuleEvt;
import core.util.ProgressReporter;
import nlk.base.ObjectId;
import nlk.base.ResourceInfo;

/**
 * Posted to replace the description of the resource _resourceId by _resourceInfo. The ACL helper
 * travels in the transaction object under "acl.xcp.helper".
 */
public class SetResourceInfoEvt extends ModuleEvt {
	private static final long serialVersionUID = 1L;

	public ObjectId _serverId;
	public ObjectId _folderId;
	public ObjectId _resourceId;
	public ResourceInfo _resourceInfo;
	public String _account;
	public String _password;
	/**
	 * Transient, so after serialization the reporter is null and the receiver cannot report
	 * through it.
	 */
	public transient ProgressReporter _progressReporter;

	public SetResourceInfoEvt() {
	}

	public SetResourceInfoEvt(Module module) {
		super(module);
	}
}
