package nlk.event.cmap;

import core.base.Module;

/**
 * Posted when a dragged linking phrase is dropped.
 */
public class CMapDroppedLinkingPhraseEvt extends CMapDroppedEntityEvt {
	/**
	 * Carries only the fields inherited from CMapDroppedEntityEvt.
	 */
	private static final long serialVersionUID = 1L;

	public CMapDroppedLinkingPhraseEvt() {
	}

	public CMapDroppedLinkingPhraseEvt(Module module) {
		super(module);
	}
}
