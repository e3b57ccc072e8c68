package edu.uwf.exception;

/**
 * Stand-in for outside code that is not served: the base of the program's coded exceptions
 * (ResioXcp, SoupXcp ...). It carries a numeric code and an error message; any other Throwable
 * can be wrapped into one with {@link #convertToGeneric(Throwable)}. Serializable, as replies
 * carry it.
 */
public class GenericXcp extends Exception {
	private static final long serialVersionUID = 1L;

	/** The code of an exception that was not given one. */
	public static final int UNKNOWN_CODE = -1;

	protected int _code = UNKNOWN_CODE;
	protected String _errMsg = null;

	public GenericXcp() {
		super();
	}

	public GenericXcp(String errMsg) {
		super(errMsg);
		_errMsg = errMsg;
	}

	public GenericXcp(int code) {
		super("Error code " + code);
		_code = code;
	}

	public GenericXcp(int code, String errMsg) {
		super(errMsg);
		_code = code;
		_errMsg = errMsg;
	}

	public GenericXcp(int code, Throwable cause) {
		super(cause == null ? "Error code " + code : cause.toString(), cause);
		_code = code;
		_errMsg = (cause == null) ? null : cause.getMessage();
	}

	public GenericXcp(int code, String errMsg, Throwable cause) {
		super(errMsg, cause);
		_code = code;
		_errMsg = errMsg;
	}

	/** Returns the error code, or {@link #UNKNOWN_CODE}. */
	public int getCode() {
		return _code;
	}

	/** Returns the error message, which may be null. */
	public String getErrMsg() {
		return _errMsg;
	}

	/** The same as getErrMsg, the name some callers use. */
	public String getErrorMsg() {
		return getErrMsg();
	}

	/**
	 * Returns the throwable itself when it is a GenericXcp, else a GenericXcp with an unknown
	 * code that wraps it.
	 */
	public static GenericXcp convertToGeneric(Throwable t) {
		if (t instanceof GenericXcp)
			return (GenericXcp) t;
		if (t == null)
			return new GenericXcp(UNKNOWN_CODE, "Unknown error");
		return new GenericXcp(UNKNOWN_CODE, t.toString(), t);
	}

	public String toString() {
		return getClass().getName() + " [" + _code + "]: " + getMessage();
	}
}
