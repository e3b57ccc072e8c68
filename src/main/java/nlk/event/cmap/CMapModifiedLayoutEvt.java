package nlk.event.cmap;

import core.base.Module;

/**
 * Posted when the map has been laid out as asked by _modifyLayoutRequestingEvt.
 */
public class CMapModifiedLayoutEvt extends CMapDSChangedEvt {
	private static final long serialVersionUID = 1L;

	/**
	 * Links the result back to its request and is null until set.
	 */
	public CMapModifyLayoutEvt _modifyLayoutRequestingEvt;

	public CMapModifiedLayoutEvt() {
	}

	public CMapModifiedLayoutEvt(Module module) {
		super(module);
	}
}
