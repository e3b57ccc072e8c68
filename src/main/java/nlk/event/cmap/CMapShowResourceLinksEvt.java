package nlk.event.cmap;

import core.base.Module;

/**
 * Posted to show the resource links of the entity _ge.
 */
public class CMapShowResourceLinksEvt extends CMapEntityEvt {
	private static final long serialVersionUID = 1L;

	public CMapShowResourceLinksEvt() {
	}

	/**
	 * The entity whose links are shown is the inherited _ge.
	 */
	public CMapShowResourceLinksEvt(Module module) {
		super(module);
	}
}
