package nlk.event.resourceManager;

import core.base.Module;
import core.event.ModuleEvt;
import nlk.base.ObjectId;

/**
 * Posted to get how users can be searched for on the server _serverId.
 */
public class GetSearchFilterInfoEvt extends ModuleEvt {
	private static final long serialVersionUID = 1L;

	/**
	 * No constructor takes it; set it directly after construction.
	 */
	public ObjectId _serverId;

	public GetSearchFilterInfoEvt() {
	}

	public GetSearchFilterInfoEvt(Module module) {
		super(module);
	}
}
