package nlk.event.cmap;

import core.base.Module;
import nlk.base.ConceptMap;

/**
 * Posted to show the map _cmap in the component _cmapComp in place of its map.
 */
public class CMapReplaceVisibleMapEvt extends CMapEvt {
	private static final long serialVersionUID = 1L;

	/**
	 * Null until set; the answer comes back as CMapReplaceVisibleMapRepEvt.
	 */
	public ConceptMap _cmap;

	public CMapReplaceVisibleMapEvt() {
	}

	public CMapReplaceVisibleMapEvt(Module module) {
		super(module);
	}
}
