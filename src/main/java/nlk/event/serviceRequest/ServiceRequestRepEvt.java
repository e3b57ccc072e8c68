package nlk.event.serviceRequest;

import core.base.Module;
import core.event.ModuleEvt;
import edu.uwf.exception.GenericXcp;

/**
 * The reply to a ServiceRequestEvt; _exception is set when the service failed.
 */
public class ServiceRequestRepEvt extends ModuleEvt {
	private static final long serialVersionUID = 1L;

	public GenericXcp _exception;

	public ServiceRequestRepEvt() {
	}

	public ServiceRequestRepEvt(Module module) {
		super(module);
	}

	/**
	 * Sets the originating module after construction, for a reply made with the no-argument
	 * constructor.
	 */
	public void setModule(Module module) {
		setOriginatingModule(module);
	}

	public void setException(GenericXcp exception) {
		_exception = exception;
	}
}
