package nlk.event.cmap;

import core.base.Module;

/**
 * Posted to delete the entity _ge from the map.
 */
public class CMapDeleteEntityEvt extends CMapEntityEvt {
	/**
	 * _ge names the entity to delete and is null until set.
	 */
	private static final long serialVersionUID = 1L;

	public CMapDeleteEntityEvt() {
	}

	public CMapDeleteEntityEvt(Module module) {
		super(module);
	}
}
