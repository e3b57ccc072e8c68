package nlk.event.cmap;

import core.base.Module;

/**
 * Posted when the entity _ge has been added to the map.
 */
public class CMapEntityAddedEvt extends CMapDSChangedEvt {
	/**
	 * Every added event carries the undo events and flags of CMapDSChangedEvt.
	 */
	private static final long serialVersionUID = 1L;

	public CMapEntityAddedEvt() {
	}

	public CMapEntityAddedEvt(Module module) {
		super(module);
	}
}
