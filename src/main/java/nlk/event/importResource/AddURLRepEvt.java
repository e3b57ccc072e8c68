package nlk.event.importResource;

import core.base.Module;
import core.event.ModuleEvt;
import nlk.base.ResourceInfo;

/**
 * The reply to AddURLEvt: the stored resource, or _exception.
 */
public class AddURLRepEvt extends ModuleEvt {
	private static final long serialVersionUID = 1L;

	/**
	 * Neither constructor sets these, so both start null until assigned.
	 */
	public ResourceInfo _resourceInfo;
	public Exception _exception;

	public AddURLRepEvt() {
	}

	public AddURLRepEvt(Module module) {
		super(module);
	}
}
