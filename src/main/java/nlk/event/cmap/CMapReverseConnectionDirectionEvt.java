package nlk.event.cmap;

import core.base.Module;

/**
 * Posted to reverse the direction of the connection _ge.
 */
public class CMapReverseConnectionDirectionEvt extends CMapModifyConnectionDirectionEvt {
	private static final long serialVersionUID = 1L;

	public CMapReverseConnectionDirectionEvt() {
	}

	/**
	 * A request; the matching notice afterwards is CMapReversedConnectionDirectionEvt.
	 */
	public CMapReverseConnectionDirectionEvt(Module module) {
		super(module);
	}
}
