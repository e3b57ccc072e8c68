package nlk.event.cmap;

import core.base.Module;

/**
 * Posted to expand (_bExpand) or shrink the big node _ge.
 */
public class CMapExpandShrinkBigNode extends CMapEntityEvt {
	private static final long serialVersionUID = 1L;

	/**
	 * False by default, so an event left unset shrinks the node.
	 */
	public boolean _bExpand;

	public CMapExpandShrinkBigNode() {
	}

	public CMapExpandShrinkBigNode(Module module) {
		super(module);
	}
}
