package nlk.event.resourceManager;

import core.base.Module;
import core.event.ModuleEvt;
import core.util.ProgressReporter;
import nlk.base.ObjectId;
import nlk.base.Resource;
import nlk.base.ResourceInfo;

/**
 * Posted to copy the resource _srcResourceId to the folder _dstFolderId of the server
 * _dstServerId, as _dstResourceInfo. The ACL helper travels in the transaction object under
 * "acl.xcp.helper".
 */
public class CopyResourceEvt extends ModuleEvt {
	private static final long serialVersionUID = 1L;

	public ObjectId _srcServerId;
	public ObjectId _srcFolderId;
	public ObjectId _srcResourceId;
	public String _srcAccount;
	public String _srcPassword;
	public String _srcPath;
	public ObjectId _dstServerId;
	public ObjectId _dstFolderId;
	public ResourceInfo _dstResourceInfo;
	public Resource _dstResource;
	public String _dstAccount;
	public String _dstPassword;
	public String _dstPath;
	public boolean _overwrite;
	public boolean _logicalMove;
	/**
	 * Transient, the only such field; the source and target credentials and paths are ordinary
	 * fields.
	 */
	public transient ProgressReporter _progressReporter;

	public CopyResourceEvt() {
	}

	/**
	 * No constructor takes the source and target fields; each must be assigned, and unset flags
	 * stay false.
	 */
	public CopyResourceEvt(Module module) {
		super(module);
	}
}
