package nlk.event.importResource;

import core.base.Module;
import core.event.ModuleEvt;
import java.util.Vector;

/**
 * The reply to AddResourcesEvt: the chosen resources (null when cancelled), or _UseAsBackground
 * for a map background.
 */
public class AddResourcesRepEvt extends ModuleEvt {
	private static final long serialVersionUID = 1L;

	/**
	 * Neither constructor sets this, so a reply built without assigning it reads as cancelled.
	 */
	public Vector _resourceIdentities;
	public boolean _UseAsBackground;

	public AddResourcesRepEvt() {
	}

	public AddResourcesRepEvt(Module module) {
		super(module);
	}
}
