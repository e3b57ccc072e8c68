package nlk.resio;

import java.io.Serializable;
import java.security.Principal;

/**
 * A server's answer to a call: the value it returns and the principal it acted for.
 */
public class ServiceResponse implements Serializable {
	private static final long serialVersionUID = 1L;

	private Object _returnValue;
	private Principal _principal;

	/**
	 * Both values are kept as given. Neither is checked for null.
	 */
	public ServiceResponse(Object returnValue, Principal principal) {
		_returnValue = returnValue;
		_principal = principal;
	}

	public Object getReturnValue() {
		return _returnValue;
	}

	public Principal getPrincipal() {
		return _principal;
	}
}
