package nlk.event.cmap;

import core.base.Module;

/**
 * Posted when the entity _ge has been removed from the map.
 */
public class CMapEntityDeletedEvt extends CMapDSChangedEvt {
	/**
	 * Extends CMapDSChangedEvt, so a deletion carries undo events too.
	 */
	private static final long serialVersionUID = 1L;

	public CMapEntityDeletedEvt() {
	}

	public CMapEntityDeletedEvt(Module module) {
		super(module);
	}
}
