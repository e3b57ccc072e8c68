package nlk.event.cmap;

import core.base.Module;

/**
 * Posted to select every concept of the map.
 */
public class CMapSelectAllConceptsEvt extends CMapEvt {
	private static final long serialVersionUID = 1L;

	public CMapSelectAllConceptsEvt() {
	}

	/**
	 * No fields; the event type alone selects concepts only.
	 */
	public CMapSelectAllConceptsEvt(Module module) {
		super(module);
	}
}
