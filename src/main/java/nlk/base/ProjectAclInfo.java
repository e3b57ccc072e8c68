package nlk.base;

import java.io.Serializable;
import java.security.Principal;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The access settings given to a new folder: entries from a name (a principal, or a
 * placeholder such as "dummy_owner") to an account and password, and the table of account
 * managers.
 */
public class ProjectAclInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private Hashtable _entries = new Hashtable();	// name -> AccountPassword
	private Vector _order = new Vector();
	private ExtHashtable _accountManagerInfoTable = new ExtHashtable();

	public void addEntry(String name, AccountPassword ap) {
		// A name is placed in the order only when it is new; replacing its entry keeps its
		// position.
		if (!_entries.containsKey(name))
			_order.addElement(name);
		_entries.put(name, ap);
	}

	public void addEntry(Principal p, AccountPassword ap) {
		addEntry(p.getName(), ap);
	}

	public AccountPassword getAccountPasswordForEntry(String name) {
		return (AccountPassword) _entries.get(name);
	}

	public AccountPassword removeEntry(String name) {
		_order.removeElement(name);
		return (AccountPassword) _entries.remove(name);
	}

	/** Replaces the entry oldName by one named account with that account and password. */
	public void replaceEntry(String oldName, String account, String password) {
		// The position is read before the removal so that the new entry can take the old one's
		// place.
		int i = _order.indexOf(oldName);
		removeEntry(oldName);
		_entries.put(account, new AccountPassword(account, password));
		// Removed first so that account appears only once in the order. Example: [a, b, c] with b
		// replaced by x gives [a, x, c].
		_order.removeElement(account);
		// An oldName that was not there puts the account at the end; Math.min keeps the index
		// inside the shortened list.
		_order.insertElementAt(account, i < 0 ? _order.size() : Math.min(i, _order.size()));
	}

	public Enumeration getEntryNames() {
		// Enumerates a copy in insertion order, so entries may be changed while iterating.
		return ((Vector) _order.clone()).elements();
	}

	public ExtHashtable getAccountManagerInfoTable() {
		return _accountManagerInfoTable;
	}

	public void setAccountManagerInfoTable(ExtHashtable t) {
		// Null becomes an empty table, so the getter never returns null.
		_accountManagerInfoTable = t == null ? new ExtHashtable() : t;
	}
}
