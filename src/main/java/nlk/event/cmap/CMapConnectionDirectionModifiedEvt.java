package nlk.event.cmap;

import core.base.Module;

/**
 * Posted when the direction of the connection _ge has changed.
 */
public class CMapConnectionDirectionModifiedEvt extends CMapDSChangedEvt {
	/**
	 * Extends CMapDSChangedEvt directly, so it is not an entity-modified event.
	 */
	private static final long serialVersionUID = 1L;

	public CMapConnectionDirectionModifiedEvt() {
	}

	public CMapConnectionDirectionModifiedEvt(Module module) {
		super(module);
	}
}
