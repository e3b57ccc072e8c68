package nlk.event.profile;

import core.base.Module;
import core.event.ModuleEvt;

/**
 * The reply to AddProfilePanelEvt; _xcp is set when it failed.
 */
public class AddProfilePanelRepEvt extends ModuleEvt {
	private static final long serialVersionUID = 1L;

	public Exception _xcp;

	public AddProfilePanelRepEvt() {
	}

	public AddProfilePanelRepEvt(Module module) {
		super(module);
	}

	/**
	 * A null xcp gives the same reply as the Module-only constructor, meaning success.
	 */
	public AddProfilePanelRepEvt(Module module, Exception xcp) {
		super(module);
		_xcp = xcp;
	}
}
