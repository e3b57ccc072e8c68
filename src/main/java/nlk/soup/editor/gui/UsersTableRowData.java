package nlk.soup.editor.gui;

/**
 * One row of the soup's users table: a user id and whether it is a permanent member (else a
 * visiting contributor).
 */
public class UsersTableRowData {
	private String _userid;
	private boolean _permanentMember;

	public UsersTableRowData(String userid, boolean permanentMember) {
		_userid = userid;
		_permanentMember = permanentMember;
	}

	public String getUserid() {
		return _userid;
	}

	public boolean isPermanentMember() {
		return _permanentMember;
	}

	/**
	 * Changing the flag switches both radio columns of the row at once.
	 */
	public void setPermanentMember(boolean permanentMember) {
		_permanentMember = permanentMember;
	}
}
