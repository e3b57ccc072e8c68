package nlk.event.cmap;

import core.base.Module;

/**
 * Posted to set the text of a linking phrase.
 */
public class CMapModifyLinkingPhraseTextEvt extends CMapModifyEntityTextEvt {
	/**
	 * Adds nothing to CMapModifyEntityTextEvt, so the type marks the linking phrase.
	 */
	private static final long serialVersionUID = 1L;

	public CMapModifyLinkingPhraseTextEvt() {
	}

	public CMapModifyLinkingPhraseTextEvt(Module module) {
		super(module);
	}
}
