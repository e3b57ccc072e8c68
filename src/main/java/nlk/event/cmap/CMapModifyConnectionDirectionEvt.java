package nlk.event.cmap;

import core.base.Module;

/**
 * A command on the direction of the connection _ge.
 */
public class CMapModifyConnectionDirectionEvt extends CMapEntityEvt {
	/**
	 * No field holds the new direction, only _ge and the type.
	 */
	private static final long serialVersionUID = 1L;

	public CMapModifyConnectionDirectionEvt() {
	}

	public CMapModifyConnectionDirectionEvt(Module module) {
		super(module);
	}
}
