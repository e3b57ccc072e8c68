package nlk.event.resourceManager;

import core.base.Module;
import core.event.ModuleEvt;
import core.util.ProgressReporter;
import nlk.base.ObjectId;

/**
 * Posted to read the resource _resourceId of the folder _folderId on the server _serverId. The ACL
 * helper travels in the transaction object under "acl.xcp.helper".
 */
public class GetResourceEvt extends ModuleEvt {
	private static final long serialVersionUID = 1L;

	public ObjectId _serverId;
	public ObjectId _folderId;
	public ObjectId _resourceId;
	public String _account;
	public String _password;
	/**
	 * Transient: not serialized, so it is null after the event is read back from a stream.
	 */
	public transient ProgressReporter _progressReporter;

	public GetResourceEvt() {
	}

	/**
	 * Sets only the module; the poster fills the public fields directly.
	 */
	public GetResourceEvt(Module module) {
		super(module);
	}
}
