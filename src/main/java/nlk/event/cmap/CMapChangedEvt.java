package nlk.event.cmap;

import core.base.Module;

/**
 * The base of the notifications that something in a map has changed.
 */
public class CMapChangedEvt extends CMapEvt {
	private static final long serialVersionUID = 1L;

	/**
	 * Adds no fields; subclasses tell what changed.
	 */
	public CMapChangedEvt() {
	}

	public CMapChangedEvt(Module module) {
		super(module);
	}
}
