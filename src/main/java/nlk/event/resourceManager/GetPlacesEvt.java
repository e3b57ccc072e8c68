package nlk.event.resourceManager;

import core.base.Module;
import core.event.ModuleEvt;

/**
 * Posted to get the places of the known servers.
 */
public class GetPlacesEvt extends ModuleEvt {
	/**
	 * Has no fields; the request is told apart by its type alone.
	 */
	private static final long serialVersionUID = 1L;

	public GetPlacesEvt() {
	}

	public GetPlacesEvt(Module module) {
		super(module);
	}
}
