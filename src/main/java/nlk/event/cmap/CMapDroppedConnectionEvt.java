package nlk.event.cmap;

import core.base.Module;

/**
 * Posted when a dragged connection is dropped.
 */
public class CMapDroppedConnectionEvt extends CMapDroppedEntityEvt {
	/**
	 * Only the type differs from CMapDroppedEntityEvt, and its fields are inherited.
	 */
	private static final long serialVersionUID = 1L;

	public CMapDroppedConnectionEvt() {
	}

	public CMapDroppedConnectionEvt(Module module) {
		super(module);
	}
}
