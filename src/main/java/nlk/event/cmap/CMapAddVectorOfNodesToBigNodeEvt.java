package nlk.event.cmap;

import core.base.Module;
import java.util.Vector;
import nlk.base.GraphicalNode;

/**
 * Posted to add the nodes in _vNodes to the big node _geBigNode.
 */
public class CMapAddVectorOfNodesToBigNodeEvt extends CMapEvt {
	private static final long serialVersionUID = 1L;

	/**
	 * Unlike CMapAddNodeToBigNodeEvt, this extends CMapEvt. The poster fills both fields.
	 */
	public GraphicalNode _geBigNode;
	public Vector _vNodes;

	public CMapAddVectorOfNodesToBigNodeEvt() {
	}

	public CMapAddVectorOfNodesToBigNodeEvt(Module module) {
		super(module);
	}
}
