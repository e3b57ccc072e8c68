/*
 * Returns the users matching a search as an Enumeration, or the failure. An Enumeration cannot be
 * reset, so a receiver that needs the users twice must copy them while walking it.
 */
package nlk.event.resourceManager;

import core.base.Module;
import core.event.ModuleEvt;
import edu.uwf.exception.GenericXcp;
import java.util.Enumeration;

/**
 * The reply to GetPrincipalsEvt: the users found, or _exception.
 */
public class GetPrincipalsRepEvt extends ModuleEvt {
	private static final long serialVersionUID = 1L;

	public Enumeration _principals;
	public GenericXcp _exception;

	public GetPrincipalsRepEvt() {
	}

	public GetPrincipalsRepEvt(Module module) {
		super(module);
	}

	public GetPrincipalsRepEvt(Module module, Enumeration principals) {
		super(module);
		_principals = principals;
	}

	public GetPrincipalsRepEvt(Module module, GenericXcp exception) {
		super(module);
		_exception = exception;
	}
}
