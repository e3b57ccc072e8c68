package nlk.event.cmap;

import core.base.Module;

/**
 * Posted to delete the resource group _ge.
 */
public class CMapDeleteResourceGroupEvt extends CMapEntityEvt {
	/**
	 * Shares the CMapEntityEvt layout, so only the type tells it apart.
	 */
	private static final long serialVersionUID = 1L;

	public CMapDeleteResourceGroupEvt() {
	}

	public CMapDeleteResourceGroupEvt(Module module) {
		super(module);
	}
}
