/*
 * Carries the outcome of a save back to the requester. Each of the last two constructors fills one
 * of _resourceInfo and _exception and leaves the other null, so a non-null _exception marks
 * failure.
 */
package nlk.event.resourceManager;

import core.base.Module;
import core.event.ModuleEvt;
import edu.uwf.exception.GenericXcp;
import nlk.base.ResourceInfo;

/**
 * The reply to SaveResourceEvt: the description of the saved resource, or _exception.
 */
public class SaveResourceRepEvt extends ModuleEvt {
	private static final long serialVersionUID = 1L;

	public ResourceInfo _resourceInfo;
	public GenericXcp _exception;

	public SaveResourceRepEvt() {
	}

	public SaveResourceRepEvt(Module module) {
		super(module);
	}

	public SaveResourceRepEvt(Module module, ResourceInfo resourceInfo) {
		super(module);
		_resourceInfo = resourceInfo;
	}

	public SaveResourceRepEvt(Module module, GenericXcp exception) {
		super(module);
		_exception = exception;
	}
}
