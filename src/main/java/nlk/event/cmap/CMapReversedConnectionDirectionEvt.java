package nlk.event.cmap;

import core.base.Module;

/**
 * Posted when the connection _ge has been reversed.
 */
public class CMapReversedConnectionDirectionEvt extends CMapConnectionDirectionModifiedEvt {
	private static final long serialVersionUID = 1L;

	public CMapReversedConnectionDirectionEvt() {
	}

	/**
	 * The notice after a reversal; the request is CMapReverseConnectionDirectionEvt.
	 */
	public CMapReversedConnectionDirectionEvt(Module module) {
		super(module);
	}
}
