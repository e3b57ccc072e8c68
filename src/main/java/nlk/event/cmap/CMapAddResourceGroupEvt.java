package nlk.event.cmap;

import core.base.Module;

/**
 * Posted to add the resource group _ge to its node.
 */
public class CMapAddResourceGroupEvt extends CMapEntityEvt {
	private static final long serialVersionUID = 1L;

	/**
	 * False by default; no constructor sets it.
	 */
	public boolean _bTransient;

	public CMapAddResourceGroupEvt() {
	}

	public CMapAddResourceGroupEvt(Module module) {
		super(module);
	}
}
