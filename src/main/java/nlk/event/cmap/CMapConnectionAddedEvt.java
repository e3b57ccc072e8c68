package nlk.event.cmap;

import core.base.Module;

/**
 * Posted when the connection _ge has been added to the map.
 */
public class CMapConnectionAddedEvt extends CMapEntityAddedEvt {
	/**
	 * As a CMapEntityAddedEvt it carries the undo events and flags of CMapDSChangedEvt.
	 */
	private static final long serialVersionUID = 1L;

	public CMapConnectionAddedEvt() {
	}

	public CMapConnectionAddedEvt(Module module) {
		super(module);
	}
}
