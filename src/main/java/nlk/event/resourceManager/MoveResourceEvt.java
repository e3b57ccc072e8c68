package nlk.event.resourceManager;

import core.base.Module;
import core.event.ModuleEvt;
import core.util.ProgressReporter;
import nlk.base.ObjectId;

/**
 * Posted to move the resource _srcResourceId to the folder _dstFolderId. The ACL helper travels in
 * the transaction object under "acl.xcp.helper".
 */
public class MoveResourceEvt extends ModuleEvt {
	private static final long serialVersionUID = 1L;

	public ObjectId _srcServerId;
	public ObjectId _srcFolderId;
	public ObjectId _srcResourceId;
	/**
	 * Source and destination have separate credentials, so each side can be reached with its own
	 * account.
	 */
	public String _srcAccount;
	public String _srcPassword;
	public ObjectId _dstFolderId;
	public String _dstAccount;
	public String _dstPassword;
	public boolean _overwrite;
	/**
	 * Transient: not serialized, so it is null after the event is read back.
	 */
	public transient ProgressReporter _progressReporter;

	public MoveResourceEvt() {
	}

	public MoveResourceEvt(Module module) {
		super(module);
	}
}
