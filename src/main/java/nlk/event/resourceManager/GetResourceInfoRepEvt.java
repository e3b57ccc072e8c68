/*
 * Returns one resource's description or the failure; each filled constructor sets one field and
 * leaves the other null.
 */
package nlk.event.resourceManager;

import core.base.Module;
import core.event.ModuleEvt;
import edu.uwf.exception.GenericXcp;
import nlk.base.ResourceInfo;

/**
 * The reply to GetResourceInfoEvt: the description, or _exception.
 */
public class GetResourceInfoRepEvt extends ModuleEvt {
	/**
	 * Fixed at 1L; changing it makes instances serialized before the change fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;

	public ResourceInfo _resourceInfo;
	public GenericXcp _exception;

	public GetResourceInfoRepEvt() {
	}

	public GetResourceInfoRepEvt(Module module) {
		super(module);
	}

	public GetResourceInfoRepEvt(Module module, ResourceInfo resourceInfo) {
		super(module);
		_resourceInfo = resourceInfo;
	}

	public GetResourceInfoRepEvt(Module module, GenericXcp exception) {
		super(module);
		_exception = exception;
	}
}
