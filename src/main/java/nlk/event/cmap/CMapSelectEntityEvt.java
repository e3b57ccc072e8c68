package nlk.event.cmap;

import core.base.Module;

/**
 * Posted to select the entity _ge.
 */
public class CMapSelectEntityEvt extends CMapEntityEvt {
	private static final long serialVersionUID = 1L;

	public CMapSelectEntityEvt() {
	}

	/**
	 * Takes any entity kind, unlike the concept, connection and phrase forms.
	 */
	public CMapSelectEntityEvt(Module module) {
		super(module);
	}
}
