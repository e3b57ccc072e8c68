package nlk.event.cmap;

import core.base.Module;

/**
 * Posted when the connection _ge has been made bidirectional or not.
 */
public class CMapBidirectionalValueChangedEvt extends CMapConnectionDirectionModifiedEvt {
	private static final long serialVersionUID = 1L;

	/**
	 * Carries no new value; only its type tells what changed.
	 */
	public CMapBidirectionalValueChangedEvt() {
	}

	public CMapBidirectionalValueChangedEvt(Module module) {
		super(module);
	}
}
