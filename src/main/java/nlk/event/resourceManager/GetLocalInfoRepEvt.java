/*
 * Answers GetLocalInfoEvt with either the ResourceInfo of the My Cmaps root folder or the
 * GenericXcp raised.
 */
package nlk.event.resourceManager;

import core.base.Module;
import core.event.ModuleEvt;
import edu.uwf.exception.GenericXcp;
import nlk.base.ResourceInfo;

/**
 * The reply to GetLocalInfoEvt: the root folder of My Cmaps, or _exception.
 */
public class GetLocalInfoRepEvt extends ModuleEvt {
	private static final long serialVersionUID = 1L;

	public ResourceInfo _localInfo;
	public GenericXcp _exception;

	public GetLocalInfoRepEvt() {
	}

	public GetLocalInfoRepEvt(Module module) {
		super(module);
	}

	/**
	 * Success path: _exception stays null.
	 */
	public GetLocalInfoRepEvt(Module module, ResourceInfo localInfo) {
		super(module);
		_localInfo = localInfo;
	}

	/**
	 * Failure path: _localInfo stays null, so a receiver can tell the outcomes apart by testing
	 * either field.
	 */
	public GetLocalInfoRepEvt(Module module, GenericXcp exception) {
		super(module);
		_exception = exception;
	}
}
