package nlk.base;

import java.io.Serializable;

/**
 * Who manages the accounts of a folder: name, account and e-mail; its string form is the key
 * of the folder's account-manager table.
 */
public class AccountManagerInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private String _name;
	private String _account;
	private String _email;

	public AccountManagerInfo(String name, String account, String email) {
		_name = name;
		_account = account;
		_email = email;
	}

	public String getName() {
		return _name;
	}

	public String getAccount() {
		return _account;
	}

	public String getEmail() {
		return _email;
	}

	public String toString() {
		// Form "name <email> (account)", the key of the account-manager table. Managers equal in
		// all three fields share a key, and a null field prints as null.
		return _name + " <" + _email + "> (" + _account + ")";
	}
}
