/*
 * Returns the chain of ResourceInfos from a resource up to its place, or the error that stopped
 * the walk.
 */
package nlk.event.resourceManager;

import core.base.Module;
import core.event.ModuleEvt;
import edu.uwf.exception.GenericXcp;
import java.util.Vector;

/**
 * The reply to GetResourceInfoPathToResourceEvt: the ResourceInfos, or _exception.
 */
public class GetResourceInfoPathToResourceRepEvt extends ModuleEvt {
	private static final long serialVersionUID = 1L;

	/**
	 * Raw Vector in the order the request describes, innermost first and place last; null when the
	 * reply was built from an exception.
	 */
	public Vector _folderPath;
	public GenericXcp _exception;

	public GetResourceInfoPathToResourceRepEvt() {
	}

	public GetResourceInfoPathToResourceRepEvt(Module module) {
		super(module);
	}

	public GetResourceInfoPathToResourceRepEvt(Module module, Vector folderPath) {
		super(module);
		_folderPath = folderPath;
	}

	public GetResourceInfoPathToResourceRepEvt(Module module, GenericXcp exception) {
		super(module);
		_exception = exception;
	}
}
