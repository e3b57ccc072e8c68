package nlk.dtclient;

import java.io.Serializable;

/**
 * The account and password the user posts to discussion threads with, kept in the setting
 * "nlk.dtclient.UserIdPassword".
 */
public class UserIdPassword implements Serializable {
	private static final long serialVersionUID = 1L;

	private String _userId;
	private String _password;

	/**
	 * Both values are kept as given, null included. DTClientMod.getUser passes them to
	 * DTUserAuthenticator.
	 */
	public UserIdPassword(String userId, String password) {
		_userId = userId;
		_password = password;
	}

	public String getUserId() {
		return _userId;
	}

	public String getPassword() {
		return _password;
	}
}
