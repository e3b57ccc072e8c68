package nlk.event.cmap;

import core.base.Module;
import java.util.Vector;

/**
 * Posted when the nodes in _vNodesMerged have been merged into the node _ge.
 */
public class CMapNodesMergedEvt extends CMapDSChangedEvt {
	private static final long serialVersionUID = 1L;

	/**
	 * Left null by both constructors; the poster fills it before posting.
	 */
	public Vector _vNodesMerged;

	public CMapNodesMergedEvt() {
	}

	public CMapNodesMergedEvt(Module module) {
		super(module);
	}
}
