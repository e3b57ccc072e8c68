package nlk.event.cmap;

import core.base.Module;

/**
 * Posted when the linking phrase _ge has been added to the map.
 */
public class CMapLinkingPhraseAddedEvt extends CMapEntityAddedEvt {
	/**
	 * Inherits _ge and the undo data through CMapEntityAddedEvt.
	 */
	private static final long serialVersionUID = 1L;

	public CMapLinkingPhraseAddedEvt() {
	}

	public CMapLinkingPhraseAddedEvt(Module module) {
		super(module);
	}
}
