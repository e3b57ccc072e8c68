package nlk.base;

import java.io.Serializable;
import java.util.Hashtable;

/**
 * The access list of a folder (project): the permissions of each principal, by name.
 */
public class ProjectACL implements Serializable {
	private static final long serialVersionUID = 1L;

	private Hashtable _permissions = new Hashtable();

	public Hashtable getPermissions() {
		// Returns the live table; permissions are edited through it.
		return _permissions;
	}
}
