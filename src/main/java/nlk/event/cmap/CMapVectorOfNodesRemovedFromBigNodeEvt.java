package nlk.event.cmap;

import core.base.Module;

/**
 * Posted when the nodes in _vNodes have been taken out of the big node _geBigNode.
 */
public class CMapVectorOfNodesRemovedFromBigNodeEvt extends CMapBigNodeChildrenModifiedEvt {
	private static final long serialVersionUID = 1L;

	public CMapVectorOfNodesRemovedFromBigNodeEvt() {
	}

	/**
	 * The notice after the CMapRemoveVectorOfNodesFromBigNodeEvt request; it declares no fields.
	 */
	public CMapVectorOfNodesRemovedFromBigNodeEvt(Module module) {
		super(module);
	}
}
