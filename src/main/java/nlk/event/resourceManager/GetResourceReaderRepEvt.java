package nlk.event.resourceManager;

import core.base.Module;
import core.event.ModuleEvt;
import edu.uwf.exception.GenericXcp;
import nlk.base.ResourceReader;

/**
 * The reply to GetResourceReaderEvt: the reader, or _exception.
 */
public class GetResourceReaderRepEvt extends ModuleEvt {
	private static final long serialVersionUID = 1L;

	public ResourceReader _resourceReader;
	public GenericXcp _exception;

	public GetResourceReaderRepEvt() {
	}

	public GetResourceReaderRepEvt(Module module) {
		super(module);
	}

	public GetResourceReaderRepEvt(Module module, ResourceReader resourceReader) {
		super(module);
		_resourceReader = resourceReader;
	}

	public GetResourceReaderRepEvt(Module module, GenericXcp exception) {
		super(module);
		_exception = exception;
	}
}
