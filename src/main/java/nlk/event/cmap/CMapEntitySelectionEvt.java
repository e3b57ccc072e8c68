package nlk.event.cmap;

import core.base.Module;
import nlk.base.GraphicalEntity;

/**
 * The base of the notifications that the selection of a map has changed.
 */
public class CMapEntitySelectionEvt extends CMapChangedEvt {
	private static final long serialVersionUID = 1L;

	/**
	 * Declared here because this class does not extend CMapEntityEvt.
	 */
	public GraphicalEntity _ge;

	public CMapEntitySelectionEvt() {
	}

	public CMapEntitySelectionEvt(Module module) {
		super(module);
	}
}
