package nlk.event.resourceManager;

import core.base.Module;
import core.event.ModuleEvt;
import core.util.ProgressReporter;
import java.util.Vector;
import nlk.base.ObjectId;
import nlk.base.ProjectACL;

/**
 * Posted to set the access control list of the folder _folderId to _projectACL. The ACL helper
 * travels in the transaction object under "acl.xcp.helper".
 */
public class SetProjectACLEvt extends ModuleEvt {
	private static final long serialVersionUID = 1L;

	public ObjectId _serverId;
	public ObjectId _folderId;
	public ProjectACL _projectACL;
	/**
	 * A raw Vector; nothing here fixes its element type.
	 */
	public Vector _accountPasswords;
	public String _account;
	public String _password;
	/**
	 * Transient, so it is null once the event has been serialized and read back.
	 */
	public transient ProgressReporter _progressReporter;

	public SetProjectACLEvt() {
	}

	public SetProjectACLEvt(Module module) {
		super(module);
	}
}
