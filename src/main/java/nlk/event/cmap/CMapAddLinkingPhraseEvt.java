package nlk.event.cmap;

import core.base.Module;

/**
 * Posted to add the linking phrase in _ge to the map.
 */
public class CMapAddLinkingPhraseEvt extends CMapEntityEvt {
	private static final long serialVersionUID = 1L;

	/**
	 * Adds no fields; only its type marks the request.
	 */
	public CMapAddLinkingPhraseEvt() {
	}

	public CMapAddLinkingPhraseEvt(Module module) {
		super(module);
	}
}
