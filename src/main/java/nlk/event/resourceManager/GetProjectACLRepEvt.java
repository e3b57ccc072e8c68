/*
 * Reports a folder's access control list together with the Principal of the user who asked, or the
 * error that stopped the lookup. The success constructor sets both values and leaves _exception
 * null; the failure constructor leaves both null.
 */
package nlk.event.resourceManager;

import core.base.Module;
import core.event.ModuleEvt;
import edu.uwf.exception.GenericXcp;
import java.security.Principal;
import nlk.base.ProjectACL;

/**
 * The reply to GetProjectACLEvt: the access control list and the user who asked, or _exception.
 */
public class GetProjectACLRepEvt extends ModuleEvt {
	private static final long serialVersionUID = 1L;

	public ProjectACL _projectACL;
	public Principal _principal;
	public GenericXcp _exception;

	public GetProjectACLRepEvt() {
	}

	public GetProjectACLRepEvt(Module module) {
		super(module);
	}

	public GetProjectACLRepEvt(Module module, ProjectACL projectACL, Principal principal) {
		super(module);
		_projectACL = projectACL;
		_principal = principal;
	}

	public GetProjectACLRepEvt(Module module, GenericXcp exception) {
		super(module);
		_exception = exception;
	}
}
