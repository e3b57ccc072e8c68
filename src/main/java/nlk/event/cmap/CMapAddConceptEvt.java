package nlk.event.cmap;

import core.base.Module;

/**
 * Posted to add the concept in _ge to the map.
 */
public class CMapAddConceptEvt extends CMapEntityEvt {
	private static final long serialVersionUID = 1L;

	/**
	 * Adds no fields; only its type marks the request.
	 */
	public CMapAddConceptEvt() {
	}

	public CMapAddConceptEvt(Module module) {
		super(module);
	}
}
