package nlk.event.cmap;

import core.base.Module;
import nlk.base.GraphicalEntity;

/**
 * Posted to add the resource link _ge to the resource group _geAddTo.
 */
public class CMapAddResourceLinkEvt extends CMapEntityEvt {
	private static final long serialVersionUID = 1L;

	/**
	 * The poster fills both fields. _bTransient defaults to false.
	 */
	public GraphicalEntity _geAddTo;
	public boolean _bTransient;

	public CMapAddResourceLinkEvt() {
	}

	public CMapAddResourceLinkEvt(Module module) {
		super(module);
	}
}
