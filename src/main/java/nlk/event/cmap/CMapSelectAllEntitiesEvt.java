package nlk.event.cmap;

import core.base.Module;

/**
 * Posted to select every entity of the map.
 */
public class CMapSelectAllEntitiesEvt extends CMapEvt {
	private static final long serialVersionUID = 1L;

	public CMapSelectAllEntitiesEvt() {
	}

	/**
	 * Wider than the concept, connection and linking-phrase forms: every entity.
	 */
	public CMapSelectAllEntitiesEvt(Module module) {
		super(module);
	}
}
