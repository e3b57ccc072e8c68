package nlk.event.cmap;

import core.base.Module;

/**
 * Posted to deselect the linking phrase _ge.
 */
public class CMapDeselectLinkingPhraseEvt extends CMapEntityEvt {
	/**
	 * Extends CMapEntityEvt directly, so it is not a CMapDeselectEntityEvt.
	 */
	private static final long serialVersionUID = 1L;

	public CMapDeselectLinkingPhraseEvt() {
	}

	public CMapDeselectLinkingPhraseEvt(Module module) {
		super(module);
	}
}
