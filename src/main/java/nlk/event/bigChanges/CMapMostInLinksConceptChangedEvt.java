package nlk.event.bigChanges;

import core.base.Module;

/**
 * Posted when the concepts with the most incoming links have changed.
 */
public class CMapMostInLinksConceptChangedEvt extends CMapBigChangeEvt {
	private static final long serialVersionUID = 1L;

	/**
	 * Adds no fields; the concepts are in _vectorOfConcepts.
	 */
	public CMapMostInLinksConceptChangedEvt() {
	}

	public CMapMostInLinksConceptChangedEvt(Module module) {
		super(module);
	}
}
