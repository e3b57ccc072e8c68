package nlk.event.cmap;

import core.base.Module;
import nlk.base.Proposition;

/**
 * The base of the notifications about the proposition _prop of a map.
 */
public class CMapPropositionEvt extends CMapChangedEvt {
	private static final long serialVersionUID = 1L;

	/**
	 * Null until set; neither constructor takes a proposition, so posters assign it.
	 */
	public Proposition _prop;

	public CMapPropositionEvt() {
	}

	public CMapPropositionEvt(Module module) {
		super(module);
	}
}
