package nlk.event.cmap;

import core.base.Module;

/**
 * Posted when the connection _ge has been removed from the map.
 */
public class CMapConnectionDeletedEvt extends CMapEntityDeletedEvt {
	/**
	 * Inherits _ge and the undo events from CMapEntityDeletedEvt through CMapDSChangedEvt.
	 */
	private static final long serialVersionUID = 1L;

	public CMapConnectionDeletedEvt() {
	}

	public CMapConnectionDeletedEvt(Module module) {
		super(module);
	}
}
