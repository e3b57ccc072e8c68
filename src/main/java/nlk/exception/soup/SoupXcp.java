package nlk.exception.soup;

import edu.uwf.exception.GenericXcp;

/**
 * A coded error of the soup (shared knowledge soup) client and its editor.
 */
public class SoupXcp extends GenericXcp {
	private static final long serialVersionUID = 1L;

	/**
	 * Each constructor only passes the code, the message or the cause on to GenericXcp.
	 */
	public SoupXcp(int code) {
		super(code);
	}

	public SoupXcp(int code, String errMsg) {
		super(code, errMsg);
	}

	public SoupXcp(int code, Throwable cause) {
		super(code, cause);
	}
}
