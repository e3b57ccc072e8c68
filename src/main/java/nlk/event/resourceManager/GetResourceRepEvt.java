/*
 * Returns a whole Resource read from a server, or the GenericXcp that explains why it could not be
 * read. The success constructor leaves _exception null and the failure one leaves _resource null.
 */
package nlk.event.resourceManager;

import core.base.Module;
import core.event.ModuleEvt;
import edu.uwf.exception.GenericXcp;
import nlk.base.Resource;

/**
 * The reply to GetResourceEvt: the resource read, or _exception.
 */
public class GetResourceRepEvt extends ModuleEvt {
	private static final long serialVersionUID = 1L;

	public Resource _resource;
	public GenericXcp _exception;

	public GetResourceRepEvt() {
	}

	public GetResourceRepEvt(Module module) {
		super(module);
	}

	public GetResourceRepEvt(Module module, Resource resource) {
		super(module);
		_resource = resource;
	}

	public GetResourceRepEvt(Module module, GenericXcp exception) {
		super(module);
		_exception = exception;
	}
}
