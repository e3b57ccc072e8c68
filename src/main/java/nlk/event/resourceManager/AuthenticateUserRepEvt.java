/*
 * Answers an account check with either the authenticated Principal or the GenericXcp raised.
 */
package nlk.event.resourceManager;

import core.base.Module;
import core.event.ModuleEvt;
import edu.uwf.exception.GenericXcp;
import java.security.Principal;

/**
 * The reply to AuthenticateUserEvt: the user authenticated, or _exception.
 */
public class AuthenticateUserRepEvt extends ModuleEvt {
	private static final long serialVersionUID = 1L;

	public Principal _principal;
	public GenericXcp _exception;

	public AuthenticateUserRepEvt() {
	}

	public AuthenticateUserRepEvt(Module module) {
		super(module);
	}

	/**
	 * Success path: _exception stays null.
	 */
	public AuthenticateUserRepEvt(Module module, Principal principal) {
		super(module);
		_principal = principal;
	}

	/**
	 * Failure path: _principal stays null, so a receiver can branch on either field being null.
	 */
	public AuthenticateUserRepEvt(Module module, GenericXcp exception) {
		super(module);
		_exception = exception;
	}
}
