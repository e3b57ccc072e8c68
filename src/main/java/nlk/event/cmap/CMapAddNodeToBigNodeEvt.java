package nlk.event.cmap;

import core.base.Module;
import nlk.base.GraphicalNode;

/**
 * Posted to add the node _ge to the big node _geBigNode.
 */
public class CMapAddNodeToBigNodeEvt extends CMapEntityEvt {
	private static final long serialVersionUID = 1L;

	/**
	 * No constructor sets it; the poster fills it.
	 */
	public GraphicalNode _geBigNode;

	public CMapAddNodeToBigNodeEvt() {
	}

	public CMapAddNodeToBigNodeEvt(Module module) {
		super(module);
	}
}
