package nlk.event.cmap;

import core.base.Module;

/**
 * Posted when a resource link has been added to the map (_xcp is set when it failed).
 */
public class CMapResourceLinkAddedEvt extends CMapDSChangedEvt {
	private static final long serialVersionUID = 1L;

	public CMapResourceLinkAddedEvt() {
	}

	/**
	 * Declares no fields; everything handlers read is inherited.
	 */
	public CMapResourceLinkAddedEvt(Module module) {
		super(module);
	}
}
