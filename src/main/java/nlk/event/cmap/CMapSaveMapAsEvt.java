package nlk.event.cmap;

import core.base.Module;

/**
 * Posted to save the map shown in _cmapComp under a name the user chooses.
 */
public class CMapSaveMapAsEvt extends CMapSaveMapEvt {
	private static final long serialVersionUID = 1L;

	public CMapSaveMapAsEvt() {
	}

	/**
	 * Inherits _bBackground from CMapSaveMapEvt, so it is also a CMapSaveMapEvt.
	 */
	public CMapSaveMapAsEvt(Module module) {
		super(module);
	}
}
