package nlk.event.cmap;

import core.base.Module;

/**
 * Posted when the entity _ge has been changed.
 */
public class CMapEntityModifiedEvt extends CMapDSChangedEvt {
	/**
	 * Base of the location, style and text modified events.
	 */
	private static final long serialVersionUID = 1L;

	public CMapEntityModifiedEvt() {
	}

	public CMapEntityModifiedEvt(Module module) {
		super(module);
	}
}
