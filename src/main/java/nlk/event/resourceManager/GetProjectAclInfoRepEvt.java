/*
 * Returns a folder's ProjectAclInfo or the GenericXcp raised while fetching it. Each filled
 * constructor sets one of them, so a receiver can branch on _exception being null; as the fields
 * are public they can also be set after the no-argument constructor.
 */
package nlk.event.resourceManager;

import core.base.Module;
import core.event.ModuleEvt;
import edu.uwf.exception.GenericXcp;
import nlk.base.ProjectAclInfo;

/**
 * The reply to GetProjectAclInfoEvt: the access list, or _exception.
 */
public class GetProjectAclInfoRepEvt extends ModuleEvt {
	private static final long serialVersionUID = 1L;

	public ProjectAclInfo _projectAclInfo;
	public GenericXcp _exception;

	public GetProjectAclInfoRepEvt() {
	}

	public GetProjectAclInfoRepEvt(Module module) {
		super(module);
	}

	public GetProjectAclInfoRepEvt(Module module, ProjectAclInfo projectAclInfo) {
		super(module);
		_projectAclInfo = projectAclInfo;
	}

	public GetProjectAclInfoRepEvt(Module module, GenericXcp exception) {
		super(module);
		_exception = exception;
	}
}
