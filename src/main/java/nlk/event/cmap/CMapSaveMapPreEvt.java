package nlk.event.cmap;

import core.base.Module;

/**
 * Posted just before the map shown in _cmapComp is saved.
 */
public class CMapSaveMapPreEvt extends CMapEvt {
	/**
	 * Changing this breaks reading events serialized under the current value.
	 */
	private static final long serialVersionUID = 1L;

	public CMapSaveMapPreEvt() {
	}

	public CMapSaveMapPreEvt(Module module) {
		super(module);
	}
}
