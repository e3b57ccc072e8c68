package nlk.event.cmap;

import core.base.Module;

/**
 * Posted when the nodes in _vNodes have been added to the big node _geBigNode.
 */
public class CMapVectorOfNodesAddedToBigNodeEvt extends CMapBigNodeChildrenModifiedEvt {
	private static final long serialVersionUID = 1L;

	public CMapVectorOfNodesAddedToBigNodeEvt() {
	}

	/**
	 * Declares no fields; the node vector and big node are inherited.
	 */
	public CMapVectorOfNodesAddedToBigNodeEvt(Module module) {
		super(module);
	}
}
