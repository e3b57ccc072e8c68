package nlk.event.cmap;

import core.base.Module;

/**
 * Posted to deselect every entity of the map.
 */
public class CMapDeselectAllEntitiesEvt extends CMapEntityEvt {
	/**
	 * Inherits _ge from CMapEntityEvt, and no field here limits the deselection.
	 */
	private static final long serialVersionUID = 1L;

	public CMapDeselectAllEntitiesEvt() {
	}

	public CMapDeselectAllEntitiesEvt(Module module) {
		super(module);
	}
}
