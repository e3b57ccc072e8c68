package nlk.event.cmap;

import core.base.Module;

/**
 * Posted to delete the selected entities of the map.
 */
public class CMapDeleteSelectedEntitiesEvt extends CMapEntityEvt {
	/**
	 * Inherits _ge from CMapEntityEvt, and no field here names the selection.
	 */
	private static final long serialVersionUID = 1L;

	public CMapDeleteSelectedEntitiesEvt() {
	}

	public CMapDeleteSelectedEntitiesEvt(Module module) {
		super(module);
	}
}
