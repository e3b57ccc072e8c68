/*
 * Returns the accounts whose passwords were mailed, as a raw Hashtable, or the error that stopped
 * the request.
 */
package nlk.event.resourceManager;

import core.base.Module;
import core.event.ModuleEvt;
import edu.uwf.exception.GenericXcp;
import java.util.Hashtable;

/**
 * The reply to RequestPasswordsViaEmailEvt: the accounts mailed, or _exception.
 */
public class RequestPasswordsViaEmailRepEvt extends ModuleEvt {
	private static final long serialVersionUID = 1L;

	/**
	 * Null when built from an exception; as a raw Hashtable its key and value types are set by the
	 * code that fills it, not here.
	 */
	public Hashtable _accounts;
	public GenericXcp _exception;

	public RequestPasswordsViaEmailRepEvt() {
	}

	public RequestPasswordsViaEmailRepEvt(Module module) {
		super(module);
	}

	public RequestPasswordsViaEmailRepEvt(Module module, Hashtable accounts) {
		super(module);
		_accounts = accounts;
	}

	public RequestPasswordsViaEmailRepEvt(Module module, GenericXcp exception) {
		super(module);
		_exception = exception;
	}
}
