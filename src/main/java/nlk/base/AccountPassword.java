/*
 * Holds an account name and its password in public fields.
 */
package nlk.base;

import java.io.Serializable;

/**
 * An account name and its password.
 */
public class AccountPassword implements Serializable {
	private static final long serialVersionUID = 1L;

	public String _account;
	public String _password;

	public AccountPassword(String account, String password) {
		_account = account;
		_password = password;
	}

	/**
	 * Prints only the account, so the password stays out of this text form.
	 */
	public String toString() {
		return _account;
	}
}
