package nlk.event.placeManager;

import core.base.Module;
import core.event.ModuleEvt;

/**
 * The reply to a request to change the My Cmaps folder; _exception is set when it could not be
 * changed.
 */
public class ChangeRootDirectoryRepEvt extends ModuleEvt {
	private static final long serialVersionUID = 1L;

	/**
	 * Null when the folder was changed; no constructor sets it, so assign it on failure.
	 */
	public Exception _exception;

	public ChangeRootDirectoryRepEvt() {
	}

	public ChangeRootDirectoryRepEvt(Module module) {
		super(module);
	}
}
