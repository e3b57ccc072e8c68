/*
 * Reports back the result of setting a folder's access control list. The constructor taking a
 * ProjectACL marks success and the one taking a GenericXcp marks failure, so a non-null _exception
 * tells failure.
 */
package nlk.event.resourceManager;

import core.base.Module;
import core.event.ModuleEvt;
import edu.uwf.exception.GenericXcp;
import nlk.base.ProjectACL;

/**
 * The reply to SetProjectACLEvt: the list set, or _exception.
 */
public class SetProjectACLRepEvt extends ModuleEvt {
	private static final long serialVersionUID = 1L;

	public ProjectACL _projectACL;
	public GenericXcp _exception;

	public SetProjectACLRepEvt() {
	}

	public SetProjectACLRepEvt(Module module) {
		super(module);
	}

	public SetProjectACLRepEvt(Module module, ProjectACL projectACL) {
		super(module);
		_projectACL = projectACL;
	}

	public SetProjectACLRepEvt(Module module, GenericXcp exception) {
		super(module);
		_exception = exception;
	}
}
