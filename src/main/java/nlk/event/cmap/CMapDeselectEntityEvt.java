package nlk.event.cmap;

import core.base.Module;

/**
 * Posted to deselect the entity _ge.
 */
public class CMapDeselectEntityEvt extends CMapEntityEvt {
	/**
	 * The concept, connection and linking-phrase deselect events do not extend this class.
	 */
	private static final long serialVersionUID = 1L;

	public CMapDeselectEntityEvt() {
	}

	public CMapDeselectEntityEvt(Module module) {
		super(module);
	}
}
