/*
 * Answers the new-folder permissions request with either the EffectivePermissions or the
 * GenericXcp raised. It has the same shape as GetEffectivePermissionsRepEvt, but a separate class
 * keeps the two replies apart.
 */
package nlk.event.resourceManager;

import core.base.Module;
import core.event.ModuleEvt;
import edu.uwf.exception.GenericXcp;
import nlk.resio.EffectivePermissions;

/**
 * The reply to GetEffectivePermissionsForNewFolderEvt: the permissions, or _exception.
 */
public class GetEffectivePermissionsForNewFolderRepEvt extends ModuleEvt {
	private static final long serialVersionUID = 1L;

	public EffectivePermissions _effectivePermissions;
	public GenericXcp _exception;

	public GetEffectivePermissionsForNewFolderRepEvt() {
	}

	/**
	 * Leaves both fields null for the sender to fill in.
	 */
	public GetEffectivePermissionsForNewFolderRepEvt(Module module) {
		super(module);
	}

	/**
	 * Success path: _exception stays null.
	 */
	public GetEffectivePermissionsForNewFolderRepEvt(Module module, EffectivePermissions effectivePermissions) {
		super(module);
		_effectivePermissions = effectivePermissions;
	}

	/**
	 * Failure path: _effectivePermissions stays null, so a receiver can test either field.
	 */
	public GetEffectivePermissionsForNewFolderRepEvt(Module module, GenericXcp exception) {
		super(module);
		_exception = exception;
	}
}
