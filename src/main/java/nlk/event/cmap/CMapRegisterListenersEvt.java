package nlk.event.cmap;

import core.base.Module;

/**
 * Posted when a map component is created, so that modules can add their listeners to _cmapComp.
 */
public class CMapRegisterListenersEvt extends CMapEvt {
	private static final long serialVersionUID = 1L;

	/**
	 * Builds the event without a module; fields stay at their defaults.
	 */
	public CMapRegisterListenersEvt() {
	}

	public CMapRegisterListenersEvt(Module module) {
		super(module);
	}
}
