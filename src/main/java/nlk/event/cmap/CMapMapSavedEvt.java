package nlk.event.cmap;

import core.base.Module;

/**
 * Posted after a save of the map shown in _cmapComp; _xcp is set when it failed.
 */
public class CMapMapSavedEvt extends CMapEvt {
	private static final long serialVersionUID = 1L;

	/**
	 * Distinct from the _xcp of CMapDSChangedEvt, which this class does not extend.
	 */
	public Exception _xcp;

	public CMapMapSavedEvt() {
	}

	public CMapMapSavedEvt(Module module) {
		super(module);
	}
}
