package nlk.event.cmap;

import core.base.Module;

/**
 * Posted to select every linking phrase of the map.
 */
public class CMapSelectAllLinkingPhrasesEvt extends CMapEvt {
	private static final long serialVersionUID = 1L;

	public CMapSelectAllLinkingPhrasesEvt() {
	}

	/**
	 * No fields; handlers tell it apart from other select-all events by type.
	 */
	public CMapSelectAllLinkingPhrasesEvt(Module module) {
		super(module);
	}
}
