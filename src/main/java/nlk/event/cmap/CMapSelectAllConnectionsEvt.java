package nlk.event.cmap;

import core.base.Module;

/**
 * Posted to select every connection of the map.
 */
public class CMapSelectAllConnectionsEvt extends CMapEvt {
	private static final long serialVersionUID = 1L;

	public CMapSelectAllConnectionsEvt() {
	}

	/**
	 * No fields; only the class tells handlers to select connections.
	 */
	public CMapSelectAllConnectionsEvt(Module module) {
		super(module);
	}
}
