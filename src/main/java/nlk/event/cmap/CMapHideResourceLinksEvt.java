package nlk.event.cmap;

import core.base.Module;

/**
 * Posted to hide the resource links shown on the map.
 */
public class CMapHideResourceLinksEvt extends CMapEvt {
	/**
	 * Carries no entity, so it applies to the whole map component.
	 */
	private static final long serialVersionUID = 1L;

	public CMapHideResourceLinksEvt() {
	}

	public CMapHideResourceLinksEvt(Module module) {
		super(module);
	}
}
