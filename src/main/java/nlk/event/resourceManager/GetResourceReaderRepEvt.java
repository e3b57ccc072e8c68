/*
 * Returns a reader for one part of a resource, or the failure met while opening it.
 */
package nlk.event.resourceManager;

import core.base.Module;
import core.event.ModuleEvt;
import nlk.base.ResourceReader;
import nlk.exception.resio.ResioXcp;

/**
 * The reply to GetResourceReaderEvt: the reader, or _exception.
 */
public class GetResourceReaderRepEvt extends ModuleEvt {
	private static final long serialVersionUID = 1L;

	public ResourceReader _resourceReader;
	/**
	 * Typed as ResioXcp rather than the GenericXcp used by the other replies, so only that
	 * exception type or its subclasses fit here.
	 */
	public ResioXcp _exception;

	public GetResourceReaderRepEvt() {
	}

	public GetResourceReaderRepEvt(Module module) {
		super(module);
	}

	public GetResourceReaderRepEvt(Module module, ResourceReader resourceReader) {
		super(module);
		_resourceReader = resourceReader;
	}

	public GetResourceReaderRepEvt(Module module, ResioXcp exception) {
		super(module);
		_exception = exception;
	}
}
