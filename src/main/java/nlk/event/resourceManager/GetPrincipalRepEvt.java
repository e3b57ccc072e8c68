/*
 * Returns one looked-up user as a java.security.Principal, or a GenericXcp telling why the lookup
 * failed. The success constructor leaves _exception null and the failure one leaves _principal
 * null.
 */
package nlk.event.resourceManager;

import core.base.Module;
import core.event.ModuleEvt;
import edu.uwf.exception.GenericXcp;
import java.security.Principal;

/**
 * The reply to GetPrincipalEvt: the user found, or _exception.
 */
public class GetPrincipalRepEvt extends ModuleEvt {
	private static final long serialVersionUID = 1L;

	public Principal _principal;
	public GenericXcp _exception;

	public GetPrincipalRepEvt() {
	}

	public GetPrincipalRepEvt(Module module) {
		super(module);
	}

	public GetPrincipalRepEvt(Module module, Principal principal) {
		super(module);
		_principal = principal;
	}

	public GetPrincipalRepEvt(Module module, GenericXcp exception) {
		super(module);
		_exception = exception;
	}
}
