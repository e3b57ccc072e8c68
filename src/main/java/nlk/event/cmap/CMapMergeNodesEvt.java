package nlk.event.cmap;

import core.base.Module;
import java.util.Vector;

/**
 * Posted to merge the nodes in _vNodesToMerge into the node _ge.
 */
public class CMapMergeNodesEvt extends CMapEntityEvt {
	private static final long serialVersionUID = 1L;

	/**
	 * Untyped Vector, null until set, and separate from _ge.
	 */
	public Vector _vNodesToMerge;

	public CMapMergeNodesEvt() {
	}

	public CMapMergeNodesEvt(Module module) {
		super(module);
	}
}
