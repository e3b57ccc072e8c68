package nlk.event.cmap;

import core.base.Module;

/**
 * Posted when the concept _ge has been removed from the map.
 */
public class CMapConceptDeletedEvt extends CMapEntityDeletedEvt {
	private static final long serialVersionUID = 1L;

	/**
	 * Adds no fields; only its type tells what happened.
	 */
	public CMapConceptDeletedEvt() {
	}

	public CMapConceptDeletedEvt(Module module) {
		super(module);
	}
}
