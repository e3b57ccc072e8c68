package nlk.event.resourceViewerFactory;

import nlk.resourceViewers.ResourceWnd;
import core.base.Module;
import core.event.ModuleEvt;
import nlk.base.ResourceInfo;

/**
 * The reply to a ShowResourceInWindowEvt: the window resWnd shows the resource resInfo, or _xcp.
 */
public class ResourceWndShownEvt extends ModuleEvt {
	private static final long serialVersionUID = 1L;

	/**
	 * Transient, so only resInfo and _xcp survive serialization; a copy has no window.
	 */
	public transient ResourceWnd resWnd;
	public ResourceInfo resInfo;
	public Exception _xcp;

	public ResourceWndShownEvt() {
	}

	public ResourceWndShownEvt(Module module) {
		super(module);
	}
}
