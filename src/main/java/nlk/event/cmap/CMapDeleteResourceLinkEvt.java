package nlk.event.cmap;

import core.base.Module;

/**
 * Posted to delete the resource link _ge.
 */
public class CMapDeleteResourceLinkEvt extends CMapEntityEvt {
	/**
	 * Carries no field of its own, so the type selects the deletion.
	 */
	private static final long serialVersionUID = 1L;

	public CMapDeleteResourceLinkEvt() {
	}

	public CMapDeleteResourceLinkEvt(Module module) {
		super(module);
	}
}
