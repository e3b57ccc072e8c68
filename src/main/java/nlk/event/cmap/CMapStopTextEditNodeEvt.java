package nlk.event.cmap;

import core.base.Module;

/**
 * Posted to end the text editing of the node _ge.
 */
public class CMapStopTextEditNodeEvt extends CMapEntityEvt {
	private static final long serialVersionUID = 1L;

	public CMapStopTextEditNodeEvt() {
	}

	/**
	 * Pairs with CMapStartTextEditNodeEvt; the node is the inherited _ge.
	 */
	public CMapStopTextEditNodeEvt(Module module) {
		super(module);
	}
}
