package nlk.event.resourceManager;

import core.base.Module;
import core.event.ModuleEvt;
import core.util.ProgressReporter;
import nlk.base.AccountManagerInfo;
import nlk.base.ObjectId;

/**
 * Posted to have the passwords of the accounts of the folder _folderId mailed to their owners. The
 * ACL helper travels in the transaction object under "acl.xcp.helper".
 */
public class RequestPasswordsViaEmailEvt extends ModuleEvt {
	private static final long serialVersionUID = 1L;

	public ObjectId _serverId;
	public ObjectId _folderId;
	/**
	 * Passed through as given for the accounts of _folderId.
	 */
	public AccountManagerInfo _acctMgrInfo;
	public String _account;
	public String _password;
	/**
	 * Transient: not serialized, so it is null after the event is read back.
	 */
	public transient ProgressReporter _progressReporter;

	public RequestPasswordsViaEmailEvt() {
	}

	public RequestPasswordsViaEmailEvt(Module module) {
		super(module);
	}
}
