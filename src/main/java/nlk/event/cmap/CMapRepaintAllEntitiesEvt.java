package nlk.event.cmap;

import core.base.Module;

/**
 * Posted to repaint every entity of _cmapComp.
 */
public class CMapRepaintAllEntitiesEvt extends CMapEvt {
	private static final long serialVersionUID = 1L;

	public CMapRepaintAllEntitiesEvt() {
	}

	/**
	 * Carries no data beyond what its parent holds; only the type matters.
	 */
	public CMapRepaintAllEntitiesEvt(Module module) {
		super(module);
	}
}
