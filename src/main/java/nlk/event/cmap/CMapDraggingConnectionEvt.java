/*
 * Signals an ongoing drag of a connection; it adds no fields to the inherited entity-drag event.
 */
package nlk.event.cmap;

import core.base.Module;

/**
 * Posted while a connection is dragged.
 */
public class CMapDraggingConnectionEvt extends CMapDraggingEntityEvt {
	private static final long serialVersionUID = 1L;

	public CMapDraggingConnectionEvt() {
	}

	public CMapDraggingConnectionEvt(Module module) {
		super(module);
	}
}
