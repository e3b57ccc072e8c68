package nlk.event.cmap;

import core.base.Module;

/**
 * Posted to repaint the entity _ge.
 */
public class CMapRepaintEntityEvt extends CMapEntityEvt {
	private static final long serialVersionUID = 1L;

	public CMapRepaintEntityEvt() {
	}

	/**
	 * The entity to repaint is the inherited _ge, assigned after construction.
	 */
	public CMapRepaintEntityEvt(Module module) {
		super(module);
	}
}
