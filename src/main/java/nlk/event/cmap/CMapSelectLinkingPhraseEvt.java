package nlk.event.cmap;

import core.base.Module;

/**
 * Posted to select the linking phrase _ge.
 */
public class CMapSelectLinkingPhraseEvt extends CMapEntityEvt {
	private static final long serialVersionUID = 1L;

	public CMapSelectLinkingPhraseEvt() {
	}

	/**
	 * The phrase goes in the inherited _ge; nothing else is carried.
	 */
	public CMapSelectLinkingPhraseEvt(Module module) {
		super(module);
	}
}
