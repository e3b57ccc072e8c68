package nlk.event.cmap;

import core.base.Module;

/**
 * Posted while a linking phrase is dragged.
 */
public class CMapDraggingLinkingPhraseEvt extends CMapDraggingEntityEvt {
	/**
	 * Carries only the inherited _ge and _mevt.
	 */
	private static final long serialVersionUID = 1L;

	public CMapDraggingLinkingPhraseEvt() {
	}

	public CMapDraggingLinkingPhraseEvt(Module module) {
		super(module);
	}
}
