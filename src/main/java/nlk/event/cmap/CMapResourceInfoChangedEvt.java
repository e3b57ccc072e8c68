package nlk.event.cmap;

import core.base.Module;

/**
 * Posted when the resource information of the map shown in _cmapComp has changed.
 */
public class CMapResourceInfoChangedEvt extends CMapEntityEvt {
	private static final long serialVersionUID = 1L;

	public CMapResourceInfoChangedEvt() {
	}

	public CMapResourceInfoChangedEvt(Module module) {
		super(module);
	}
}
