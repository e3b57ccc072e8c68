package nlk.event.resourceManager;

import core.base.Module;
import core.event.ModuleEvt;
import core.util.ProgressReporter;
import nlk.base.ObjectId;

/**
 * Posted to check the account _account on the server _serverId. The ACL helper travels in the
 * transaction object under "acl.xcp.helper".
 */
public class AuthenticateUserEvt extends ModuleEvt {
	private static final long serialVersionUID = 1L;

	public ObjectId _serverId;
	public String _account;
	public String _password;
	/**
	 * Transient, unlike the account and password: a serialized copy arrives with no reporter.
	 */
	public transient ProgressReporter _progressReporter;

	public AuthenticateUserEvt() {
	}

	public AuthenticateUserEvt(Module module) {
		super(module);
	}
}
