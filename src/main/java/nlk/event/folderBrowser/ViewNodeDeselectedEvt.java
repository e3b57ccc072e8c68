package nlk.event.folderBrowser;

import core.base.CoreWnd;
import core.base.Module;
import core.event.ModuleEvt;

/**
 * Posted when nothing is selected any more in the Views window _folderBrowserWnd.
 */
public class ViewNodeDeselectedEvt extends ModuleEvt {
	private static final long serialVersionUID = 1L;

	/**
	 * Transient, so a serialized copy of the event arrives with no window set.
	 */
	public transient CoreWnd _folderBrowserWnd;

	public ViewNodeDeselectedEvt() {
	}

	public ViewNodeDeselectedEvt(Module module) {
		super(module);
	}
}
