package nlk.event.cmap;

import core.base.Module;
import nlk.base.GraphicalEntity;

/**
 * A concept-map command or notification about one graphical entity.
 */
public class CMapEntityEvt extends CMapEvt {
	private static final long serialVersionUID = 1L;

	/**
	 * Null until the poster sets it, since no constructor here assigns it.
	 */
	public GraphicalEntity _ge;

	public CMapEntityEvt() {
	}

	public CMapEntityEvt(Module module) {
		super(module);
	}
}
