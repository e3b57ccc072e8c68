package nlk.event.serviceRequest;

import core.base.Module;
import core.event.ModuleEvt;
import nlk.base.ObjectId;

/**
 * A request to the service _serviceName of the server _serverId; _serviceRequestRepEvt is the
 * reply to fill and send back when the server cannot be reached.
 */
public class ServiceRequestEvt extends ModuleEvt {
	private static final long serialVersionUID = 1L;

	public ObjectId _serverId;
	public String _serviceName;
	public String _serviceFunction;
	/**
	 * The reply object travels with the request, so the sender picks the reply's type, as
	 * SoupServiceEvt does.
	 */
	public ServiceRequestRepEvt _serviceRequestRepEvt;

	public ServiceRequestEvt() {
	}

	public ServiceRequestEvt(Module module) {
		super(module);
	}

	/**
	 * The reply comes first in the argument list; subclasses pass their own reply type here.
	 */
	public ServiceRequestEvt(ServiceRequestRepEvt serviceRequestRepEvt, Module module, ObjectId serverId, String serviceName, String serviceFunction) {
		super(module);
		_serviceRequestRepEvt = serviceRequestRepEvt;
		_serverId = serverId;
		_serviceName = serviceName;
		_serviceFunction = serviceFunction;
	}

	public String getServiceName() {
		return _serviceName;
	}
}
