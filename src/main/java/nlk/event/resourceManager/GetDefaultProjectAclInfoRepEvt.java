/*
 * Answers a request for the default access list of a new folder with either that ProjectAclInfo or
 * the GenericXcp raised.
 */
package nlk.event.resourceManager;

import core.base.Module;
import core.event.ModuleEvt;
import edu.uwf.exception.GenericXcp;
import nlk.base.ProjectAclInfo;

/**
 * The reply to GetDefaultProjectAclInfoEvt: the access list, or _exception.
 */
public class GetDefaultProjectAclInfoRepEvt extends ModuleEvt {
	private static final long serialVersionUID = 1L;

	public ProjectAclInfo _projectAclInfo;
	public GenericXcp _exception;

	public GetDefaultProjectAclInfoRepEvt() {
	}

	/**
	 * Leaves both fields null for the sender to fill in.
	 */
	public GetDefaultProjectAclInfoRepEvt(Module module) {
		super(module);
	}

	/**
	 * Success path: _exception stays null.
	 */
	public GetDefaultProjectAclInfoRepEvt(Module module, ProjectAclInfo projectAclInfo) {
		super(module);
		_projectAclInfo = projectAclInfo;
	}

	/**
	 * Failure path: _projectAclInfo stays null, so a receiver can test either field for null.
	 */
	public GetDefaultProjectAclInfoRepEvt(Module module, GenericXcp exception) {
		super(module);
		_exception = exception;
	}
}
