/*
 * Adds no state to GenericXcp; each constructor passes the numeric code and either a message or a
 * cause straight up.
 */
package nlk.exception.dt;

import edu.uwf.exception.GenericXcp;

/**
 * A coded error of the discussion-thread client.
 */
public class DTXcp extends GenericXcp {
	private static final long serialVersionUID = 1L;

	public DTXcp(int code) {
		super(code);
	}

	public DTXcp(int code, String errMsg) {
		super(code, errMsg);
	}

	public DTXcp(int code, Throwable cause) {
		super(code, cause);
	}
}
