package nlk.event.cmap;

import core.base.Module;

/**
 * Posted when the big node _ge has been expanded or shrunk.
 */
public class CMapBigNodeExpandedStateChangedEvt extends CMapDSChangedEvt {
	private static final long serialVersionUID = 1L;

	/**
	 * Adds no fields; only its type tells what changed.
	 */
	public CMapBigNodeExpandedStateChangedEvt() {
	}

	public CMapBigNodeExpandedStateChangedEvt(Module module) {
		super(module);
	}
}
