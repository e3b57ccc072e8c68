package nlk.event.bigChanges;

import core.base.Module;

/**
 * Posted when the number of concepts of a map has changed a lot.
 */
public class CMapNumConceptsChangedEvt extends CMapBigChangeEvt {
	private static final long serialVersionUID = 1L;

	/**
	 * Adds no fields; only its type tells what changed.
	 */
	public CMapNumConceptsChangedEvt() {
	}

	public CMapNumConceptsChangedEvt(Module module) {
		super(module);
	}
}
