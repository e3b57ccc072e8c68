package nlk.event.cmap;

import core.base.Module;

/**
 * Posted when the linking phrase _ge has been selected.
 */
public class CMapLinkingPhraseSelectedEvt extends CMapEntitySelectedEvt {
	/**
	 * A CMapEntitySelectedEvt, so it is also a selection event.
	 */
	private static final long serialVersionUID = 1L;

	public CMapLinkingPhraseSelectedEvt() {
	}

	public CMapLinkingPhraseSelectedEvt(Module module) {
		super(module);
	}
}
