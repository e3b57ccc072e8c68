package nlk.event.cmap;

import core.base.Module;

/**
 * Posted when the mouse is clicked on the resource link _ge on the map.
 */
public class CMapMouseClickedResourceLinkEvt extends CMapMouseEvt {
	/**
	 * The resource link is the inherited _ge, and no field is added.
	 */
	private static final long serialVersionUID = 1L;

	public CMapMouseClickedResourceLinkEvt() {
	}

	public CMapMouseClickedResourceLinkEvt(Module module) {
		super(module);
	}
}
