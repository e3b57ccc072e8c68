package nlk.event.cmap;

import core.base.Module;
import java.util.Vector;
import nlk.base.GraphicalNode;

/**
 * Posted when the nodes inside the big node _geBigNode have changed.
 */
public class CMapBigNodeChildrenModifiedEvt extends CMapDSChangedEvt {
	private static final long serialVersionUID = 1L;

	/**
	 * No constructor sets these; the poster fills the big node and its nodes.
	 */
	public GraphicalNode _geBigNode;
	public Vector _vNodes;

	public CMapBigNodeChildrenModifiedEvt() {
	}

	public CMapBigNodeChildrenModifiedEvt(Module module) {
		super(module);
	}
}
