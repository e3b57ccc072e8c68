package nlk.event.cmap;

import core.base.Module;

/**
 * Posted when the concept _ge has been added to the map.
 */
public class CMapConceptAddedEvt extends CMapEntityAddedEvt {
	private static final long serialVersionUID = 1L;

	/**
	 * Adds no fields; only its type tells what happened.
	 */
	public CMapConceptAddedEvt() {
	}

	public CMapConceptAddedEvt(Module module) {
		super(module);
	}
}
