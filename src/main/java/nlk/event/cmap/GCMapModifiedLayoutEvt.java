package nlk.event.cmap;

import core.base.Module;
import nlk.base.GraphicalConceptMap;

/**
 * The reply to a CMapModifyLayoutEvt posted for a graphical map with no component: the map _gcm
 * has been laid out.
 */
public class GCMapModifiedLayoutEvt extends CMapEvt {
	private static final long serialVersionUID = 1L;

	public GraphicalConceptMap _gcm;
	/**
	 * The request this answers, so a poster can match the reply to its own event.
	 */
	public CMapModifyLayoutEvt _modifyLayoutRequestingEvt;
	public Exception _xcp;

	public GCMapModifiedLayoutEvt() {
	}

	public GCMapModifiedLayoutEvt(Module module) {
		super(module);
	}
}
