package nlk.event.resourceManager;

import core.base.Module;
import core.event.ModuleEvt;
import core.util.ProgressReporter;
import nlk.base.ObjectId;

/**
 * Posted to get the access control list of the folder _folderId. The ACL helper travels in the
 * transaction object under "acl.xcp.helper".
 */
public class GetProjectACLEvt extends ModuleEvt {
	private static final long serialVersionUID = 1L;

	public ObjectId _serverId;
	public ObjectId _folderId;
	public String _account;
	public String _password;
	/**
	 * Transient: not serialized, so it is null after the event is read back from a stream.
	 */
	public transient ProgressReporter _progressReporter;

	public GetProjectACLEvt() {
	}

	/**
	 * Sets only the module; the poster fills the public fields directly.
	 */
	public GetProjectACLEvt(Module module) {
		super(module);
	}
}
