package nlk.resio;

import java.io.Serializable;

/**
 * One call of the RawClient to a remote server: the name of the server's call, its arguments,
 * the account and password it is made with and the client that makes it. Sent serialized over
 * a socket; the server answers with the call's value or the exception it threw.
 */
public class RemoteCall implements Serializable {
	private static final long serialVersionUID = 1L;

	public String _method;
	public Object[] _args;
	public String _account;
	public String _password;
	public String _clientId;

	public RemoteCall(String method, Object[] args, String account, String password, String clientId) {
		_method = method;
		// A null args is stored as an empty array, so a call with no arguments never carries null
		// here.
		_args = args == null ? new Object[0] : args;
		_account = account;
		_password = password;
		_clientId = clientId;
	}

	public String toString() {
		return _method + " as " + _account;
	}
}
