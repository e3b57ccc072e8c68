package nlk.event.resourceManager;

import core.base.Module;
import core.event.ModuleEvt;
import edu.uwf.exception.GenericXcp;
import nlk.base.ResourceReader;

/**
 * The reply to GetResourceReaderViaHeuristicEvt: the reader, and in _resLocation how the resource
 * was found (0 by id ... 3 by name), or _exception.
 */
public class GetResourceReaderViaHeuristicRepEvt extends ModuleEvt {
	private static final long serialVersionUID = 1L;

	public ResourceReader _resourceReader;
	/**
	 * Stays -1 unless the success constructor sets it, with 0 (by id) up to 3 (by name).
	 */
	public int _resLocation = -1;
	public GenericXcp _exception;

	public GetResourceReaderViaHeuristicRepEvt() {
	}

	public GetResourceReaderViaHeuristicRepEvt(Module module) {
		super(module);
	}

	public GetResourceReaderViaHeuristicRepEvt(Module module, ResourceReader resourceReader, int resLocation) {
		super(module);
		_resourceReader = resourceReader;
		_resLocation = resLocation;
	}

	/**
	 * Leaves _resLocation at -1 and _resourceReader null.
	 */
	public GetResourceReaderViaHeuristicRepEvt(Module module, GenericXcp exception) {
		super(module);
		_exception = exception;
	}
}
