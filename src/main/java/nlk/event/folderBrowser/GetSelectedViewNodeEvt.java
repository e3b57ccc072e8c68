package nlk.event.folderBrowser;

import core.base.Module;
import core.event.ModuleEvt;

/**
 * Posted to ask the Views window which folder or resource is selected.
 */
public class GetSelectedViewNodeEvt extends ModuleEvt {
	private static final long serialVersionUID = 1L;

	/**
	 * Has no fields; the answer comes in GetSelectedViewNodeRepEvt.
	 */
	public GetSelectedViewNodeEvt() {
	}

	public GetSelectedViewNodeEvt(Module module) {
		super(module);
	}
}
