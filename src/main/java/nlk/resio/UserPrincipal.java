package nlk.resio;

import java.io.Serializable;
import java.security.Principal;

/**
 * A user account of a server, as the server reports it: its account name and e-mail address.
 */
public class UserPrincipal implements Principal, Serializable {
	private static final long serialVersionUID = 1L;

	private String _name;
	private String _email;

	public UserPrincipal(String name, String email) {
		_name = name;
		_email = email;
	}

	public String getName() {
		return _name;
	}

	public String getEmail() {
		return _email;
	}

	/**
	 * Equality and hash use only the account name, so the e-mail address plays no part. The name
	 * must not be null.
	 */
	public boolean equals(Object o) {
		return (o instanceof UserPrincipal) && _name.equals(((UserPrincipal) o)._name);
	}

	public int hashCode() {
		return _name.hashCode();
	}

	public String toString() {
		return _name;
	}
}
