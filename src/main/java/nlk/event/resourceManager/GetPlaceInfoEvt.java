package nlk.event.resourceManager;

import core.base.Module;
import core.event.ModuleEvt;
import core.util.ProgressReporter;
import nlk.cmapSrvLoc.ServerInfo;

/**
 * Posted to get the description of the place served by _serverInfo. The ACL helper travels in the
 * transaction object under "acl.xcp.helper".
 */
public class GetPlaceInfoEvt extends ModuleEvt {
	private static final long serialVersionUID = 1L;

	public ServerInfo _serverInfo;
	public String _account;
	public String _password;
	/**
	 * Transient, so it is not serialized and is null in a copy read back from a stream.
	 */
	public transient ProgressReporter _progressReporter;

	public GetPlaceInfoEvt() {
	}

	public GetPlaceInfoEvt(Module module) {
		super(module);
	}

	/**
	 * Stores the given references as they are; nothing is checked here.
	 */
	public GetPlaceInfoEvt(Module module, ServerInfo serverInfo, String account, String password, ProgressReporter progressReporter) {
		super(module);
		_serverInfo = serverInfo;
		_account = account;
		_password = password;
		_progressReporter = progressReporter;
	}
}
