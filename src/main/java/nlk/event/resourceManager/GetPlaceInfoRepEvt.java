/*
 * Carries a place lookup's result back to the asker: a PlaceInfo on success or a GenericXcp on
 * failure, with each filled constructor setting only one of the two.
 */
package nlk.event.resourceManager;

import core.base.Module;
import core.event.ModuleEvt;
import edu.uwf.exception.GenericXcp;
import nlk.base.PlaceInfo;

/**
 * The reply to GetPlaceInfoEvt: the place, or _exception.
 */
public class GetPlaceInfoRepEvt extends ModuleEvt {
	private static final long serialVersionUID = 1L;

	public PlaceInfo _placeInfo;
	/**
	 * The success constructor leaves this null, so a receiver can test it to tell the two outcomes
	 * apart.
	 */
	public GenericXcp _exception;

	public GetPlaceInfoRepEvt() {
	}

	public GetPlaceInfoRepEvt(Module module) {
		super(module);
	}

	public GetPlaceInfoRepEvt(Module module, PlaceInfo placeInfo) {
		super(module);
		_placeInfo = placeInfo;
	}

	public GetPlaceInfoRepEvt(Module module, GenericXcp exception) {
		super(module);
		_exception = exception;
	}
}
