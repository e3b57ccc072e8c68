/*
 * Returns the outcome of setting a folder's access list to the requester. Built with a
 * ProjectAclInfo, it reports success and leaves _exception null; built with a GenericXcp, it
 * reports failure and leaves _projectAclInfo null.
 */
package nlk.event.resourceManager;

import core.base.Module;
import core.event.ModuleEvt;
import edu.uwf.exception.GenericXcp;
import nlk.base.ProjectAclInfo;

/**
 * The reply to SetProjectAclInfoEvt: the access list set, or _exception.
 */
public class SetProjectAclInfoRepEvt extends ModuleEvt {
	private static final long serialVersionUID = 1L;

	public ProjectAclInfo _projectAclInfo;
	public GenericXcp _exception;

	public SetProjectAclInfoRepEvt() {
	}

	public SetProjectAclInfoRepEvt(Module module) {
		super(module);
	}

	public SetProjectAclInfoRepEvt(Module module, ProjectAclInfo projectAclInfo) {
		super(module);
		_projectAclInfo = projectAclInfo;
	}

	public SetProjectAclInfoRepEvt(Module module, GenericXcp exception) {
		super(module);
		_exception = exception;
	}
}
