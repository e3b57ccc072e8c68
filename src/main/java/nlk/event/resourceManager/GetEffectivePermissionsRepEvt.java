/*
 * Answers a request for the permissions an access list gives in an existing folder with either the
 * EffectivePermissions or the GenericXcp raised.
 */
package nlk.event.resourceManager;

import core.base.Module;
import core.event.ModuleEvt;
import edu.uwf.exception.GenericXcp;
import nlk.resio.EffectivePermissions;

/**
 * The reply to GetEffectivePermissionsEvt: the permissions, or _exception.
 */
public class GetEffectivePermissionsRepEvt extends ModuleEvt {
	private static final long serialVersionUID = 1L;

	public EffectivePermissions _effectivePermissions;
	public GenericXcp _exception;

	public GetEffectivePermissionsRepEvt() {
	}

	/**
	 * Leaves both fields null for the sender to fill in.
	 */
	public GetEffectivePermissionsRepEvt(Module module) {
		super(module);
	}

	/**
	 * Success path: _exception stays null.
	 */
	public GetEffectivePermissionsRepEvt(Module module, EffectivePermissions effectivePermissions) {
		super(module);
		_effectivePermissions = effectivePermissions;
	}

	/**
	 * Failure path: _effectivePermissions stays null, so a receiver can branch on which field is
	 * set.
	 */
	public GetEffectivePermissionsRepEvt(Module module, GenericXcp exception) {
		super(module);
		_exception = exception;
	}
}
