package nlk.event.folderBrowser;

import core.base.Module;
import core.event.ModuleEvt;

/**
 * The reply to ShowContainingFolderEvt; _xcp is set when it failed.
 */
public class ShowContainingFolderRepEvt extends ModuleEvt {
	private static final long serialVersionUID = 1L;

	/**
	 * Null on success; neither constructor assigns it.
	 */
	public Exception _xcp;

	public ShowContainingFolderRepEvt() {
	}

	public ShowContainingFolderRepEvt(Module module) {
		super(module);
	}
}
