/*
 * Carries the outcome of a places request as raw Vectors of reached places and unreached servers,
 * or an error. The two-argument constructor leaves _missingServerInfos null, so a receiver must
 * allow for null as well as an empty Vector.
 */
package nlk.event.resourceManager;

import core.base.Module;
import core.event.ModuleEvt;
import edu.uwf.exception.GenericXcp;
import java.util.Vector;

/**
 * The reply to GetPlacesEvt: the PlaceInfos of the servers reached, and the ServerInfos of those
 * missing.
 */
public class GetPlacesRepEvt extends ModuleEvt {
	private static final long serialVersionUID = 1L;

	public Vector _placeInfos;
	public Vector _missingServerInfos;
	public GenericXcp _exception;

	public GetPlacesRepEvt() {
	}

	public GetPlacesRepEvt(Module module) {
		super(module);
	}

	public GetPlacesRepEvt(Module module, Vector placeInfos) {
		super(module);
		_placeInfos = placeInfos;
	}

	public GetPlacesRepEvt(Module module, Vector placeInfos, Vector missingServerInfos) {
		super(module);
		_placeInfos = placeInfos;
		_missingServerInfos = missingServerInfos;
	}

	/**
	 * Failure leaves both Vectors null.
	 */
	public GetPlacesRepEvt(Module module, GenericXcp exception) {
		super(module);
		_exception = exception;
	}
}
