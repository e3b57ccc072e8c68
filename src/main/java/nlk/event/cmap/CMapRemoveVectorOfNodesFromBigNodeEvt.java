package nlk.event.cmap;

import core.base.Module;
import java.util.Vector;

/**
 * Posted to take the nodes in _vNodes out of their big node.
 */
public class CMapRemoveVectorOfNodesFromBigNodeEvt extends CMapEvt {
	private static final long serialVersionUID = 1L;

	/**
	 * Raw Vector, so element types are unchecked; left null until the poster fills it.
	 */
	public Vector _vNodes;

	public CMapRemoveVectorOfNodesFromBigNodeEvt() {
	}

	public CMapRemoveVectorOfNodesFromBigNodeEvt(Module module) {
		super(module);
	}
}
