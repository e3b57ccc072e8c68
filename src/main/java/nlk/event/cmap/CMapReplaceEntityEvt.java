package nlk.event.cmap;

import core.base.Module;
import nlk.base.GraphicalEntity;

/**
 * Posted to replace the entity _ge by _geNew.
 */
public class CMapReplaceEntityEvt extends CMapEntityEvt {
	private static final long serialVersionUID = 1L;

	/**
	 * Null until set; the poster assigns both this and the inherited _ge.
	 */
	public GraphicalEntity _geNew;

	public CMapReplaceEntityEvt() {
	}

	public CMapReplaceEntityEvt(Module module) {
		super(module);
	}
}
