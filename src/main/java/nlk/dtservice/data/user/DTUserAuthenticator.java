package nlk.dtservice.data.user;

import java.io.Serializable;

/**
 * Who uses a discussion thread: the account and password on the thread's server (empty for an
 * unregistered user) and the name and e-mail address shown with the messages.
 */
public class DTUserAuthenticator implements Serializable {
	private static final long serialVersionUID = 1L;

	private String _userId;
	private String _password;
	private String _name;
	private String _email;

	public DTUserAuthenticator(String userId, String password, String name, String email) {
		// Null account and password become "", so isRegistered and the getters never see null.
		// Name and e-mail may stay null.
		_userId = userId == null ? "" : userId;
		_password = password == null ? "" : password;
		_name = name;
		_email = email;
	}

	public String getUserId() {
		return _userId;
	}

	public String getPassword() {
		return _password;
	}

	public String getName() {
		return _name;
	}

	public String getEmail() {
		return _email;
	}

	public boolean isRegistered() {
		// Registered means a non-empty account. A password without an account does not count.
		return _userId.length() > 0;
	}
}
