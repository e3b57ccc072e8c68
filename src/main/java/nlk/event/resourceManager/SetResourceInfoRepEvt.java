/*
 * Answers a request to replace a resource description. The constructor given a ResourceInfo leaves
 * _exception null and the one given a GenericXcp leaves _resourceInfo null, so a null _exception
 * from those constructors signals success.
 */
package nlk.event.resourceManager;

import core.base.Module;
import core.event.ModuleEvt;
import edu.uwf.exception.GenericXcp;
import nlk.base.ResourceInfo;

/**
 * The reply to SetResourceInfoEvt: the description now stored, or _exception.
 */
public class SetResourceInfoRepEvt extends ModuleEvt {
	private static final long serialVersionUID = 1L;

	public ResourceInfo _resourceInfo;
	public GenericXcp _exception;

	public SetResourceInfoRepEvt() {
	}

	public SetResourceInfoRepEvt(Module module) {
		super(module);
	}

	public SetResourceInfoRepEvt(Module module, ResourceInfo resourceInfo) {
		super(module);
		_resourceInfo = resourceInfo;
	}

	public SetResourceInfoRepEvt(Module module, GenericXcp exception) {
		super(module);
		_exception = exception;
	}
}
